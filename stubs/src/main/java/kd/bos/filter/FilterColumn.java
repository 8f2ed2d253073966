// Stand-in for the platform's filter column of a list's filter panel: the field it filters and its default values.
package kd.bos.filter;

public class FilterColumn {

    private final String fieldName;
    private Object[] defaultValues = new Object[0];

    public FilterColumn(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Object[] getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValues(Object... defaultValues) {
        this.defaultValues = defaultValues == null ? new Object[0] : defaultValues;
    }

    public void setDefaultValue(String defaultValue) {
        setDefaultValues(defaultValue == null ? new Object[0] : new Object[]{defaultValue});
    }
}
