// Stand-in for the platform's base of form data models; the host's model (standin.DataModel) is one.
package kd.bos.mvc.base;

import kd.bos.entity.datamodel.IDataModel;

public abstract class BaseModel implements IDataModel {
}
