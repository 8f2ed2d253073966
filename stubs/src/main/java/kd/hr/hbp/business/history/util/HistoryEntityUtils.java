// Stand-in for the HR layer's helpers of versioned (history) records: the id a base data field of a record holds.
package kd.hr.hbp.business.history.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HistoryEntityUtils {

    /** The id of the record the base data field holds, 0 when it holds none. */
    public static Long getDynamicObjectFieldId(DynamicObject dataEntity, String fieldKey) {
        return dataEntity.getLong(fieldKey + ".id");
    }
}
