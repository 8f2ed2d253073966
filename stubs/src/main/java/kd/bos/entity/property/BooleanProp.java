// Stand-in for the platform's boolean property, as plug-ins register it at run time.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BooleanProp extends DynamicProperty {

    public BooleanProp() {
        super(null, "boolean");
    }

    /** The caption; the host shows the key. */
    public void setDisplayName(LocaleString displayName) {
    }

    /** The column name; the in-memory store has no columns. */
    public void setAlias(String alias) {
    }
}
