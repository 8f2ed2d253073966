// Stand-in for the attendance base app's record helpers: the id a field holds, whether a base data record or an id.
package kd.wtc.wtbs.business.util;

import kd.bos.dataentity.entity.DynamicObject;

public class WTCDynamicObjectUtils {

    public static long getBaseDataId(DynamicObject record, String key) {
        Object value = record == null ? null : record.get(key);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null ? 0L : Long.parseLong(value.toString());
    }
}
