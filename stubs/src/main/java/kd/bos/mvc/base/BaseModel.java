// Stand-in for the platform's data model of base data forms; the host's model (standin.DataModel) is one.
package kd.bos.mvc.base;

import kd.bos.entity.datamodel.AbstractFormDataModel;

public abstract class BaseModel extends AbstractFormDataModel {
}
