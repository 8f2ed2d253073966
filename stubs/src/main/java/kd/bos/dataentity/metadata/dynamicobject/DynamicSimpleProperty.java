// Stand-in for the platform's simple property: a field of a Java type (String gives a text field).
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicSimpleProperty extends DynamicProperty {

    public DynamicSimpleProperty(String name, Class<?> type, Object defaultValue) {
        super(name, String.class.equals(type) ? "text" : type.getSimpleName().toLowerCase());
        setDefaultValue(defaultValue);
    }
}
