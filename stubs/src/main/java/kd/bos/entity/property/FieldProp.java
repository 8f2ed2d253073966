// Stand-in for the platform's field property: a field of a form's entity, with the default value of its metadata.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class FieldProp extends DynamicProperty {

    public FieldProp(String name, String type) {
        super(name, type);
    }

    public Object getDefValue() {
        return getDefaultValue();
    }
}
