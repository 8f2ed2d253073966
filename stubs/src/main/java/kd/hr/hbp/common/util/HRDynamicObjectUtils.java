// Stand-in for the HR layer's record helpers: copies one record's fields onto another.
package kd.hr.hbp.common.util;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class HRDynamicObjectUtils {

    /** Copies the fields of source that target has too, leaving the ignored ones. */
    public static void copy(DynamicObject source, DynamicObject target, Set<String> ignoreKeys) {
        for (IDataEntityProperty property : source.getDataEntityType().getProperties()) {
            String name = property.getName();
            if (!ignoreKeys.contains(name) && target.containsProperty(name)) {
                target.set(name, source.get(property.getOrdinal()));
            }
        }
    }
}
