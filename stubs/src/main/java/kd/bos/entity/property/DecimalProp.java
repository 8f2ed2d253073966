// Stand-in for the platform's decimal field property: its default value is the one the metadata gives.
package kd.bos.entity.property;

import java.math.BigDecimal;

public class DecimalProp extends FieldProp {

    public DecimalProp(String name) {
        super(name, "decimal");
    }

    @Override
    public BigDecimal getDefValue() {
        return (BigDecimal) getDefaultValue();
    }
}
