// Stand-in for the platform's base of form data models; the host's model (standin.DataModel) extends it, through BaseModel.
package kd.bos.entity.datamodel;

public abstract class AbstractFormDataModel implements IDataModel {
}
