// Stand-in for the platform's business data service: a new, unsaved record of an entity.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import standin.FormMeta;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(FormMeta.get(entityName).getEntityType());
    }
}
