// Stand-in for the platform's event before a value the user entered is set into a field.
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class BeforeSetItemValueEventArgs {

    private final IDataEntityProperty property;
    private final Object value;

    public BeforeSetItemValueEventArgs(IDataEntityProperty property, Object value) {
        this.property = property;
        this.value = value;
    }

    public IDataEntityProperty getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }
}
