// Stand-in for the HR layer's header column of an import template: the entity and the field it reads.
package kd.hr.hies.business.export;

public class ExportHeaderWriterFormat {

    private final String entityId;
    private final String fieldKey;

    public ExportHeaderWriterFormat(String entityId, String fieldKey) {
        this.entityId = entityId;
        this.fieldKey = fieldKey;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    @Override
    public String toString() {
        return entityId + "." + fieldKey;
    }
}
