// Stand-in for the platform's decimal field property: its default value is the one the metadata gives.
package kd.bos.entity.property;

import java.math.BigDecimal;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DecimalProp extends DynamicProperty {

    public DecimalProp(String name) {
        super(name, "decimal");
    }

    public BigDecimal getDefValue() {
        return (BigDecimal) getDefaultValue();
    }
}
