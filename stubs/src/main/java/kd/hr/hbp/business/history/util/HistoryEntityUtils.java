// Stand-in for the HR layer's helpers on history-versioned records: the id of a base data field.
package kd.hr.hbp.business.history.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HistoryEntityUtils {

    /** The id of the record a base data field holds, 0 when it holds none. */
    public static Long getDynamicObjectFieldId(DynamicObject record, String key) {
        DynamicObject value = record.getDynamicObject(key);
        return value == null ? 0L : value.getLong("id");
    }
}
