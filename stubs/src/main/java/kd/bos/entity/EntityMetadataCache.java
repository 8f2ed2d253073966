// Stand-in for the platform's entity metadata cache: the entity type of a form id, from the form metadata files.
package kd.bos.entity;

import standin.FormMeta;

public class EntityMetadataCache {

    /** The entity type of the form; an unknown form id throws, as the platform does. */
    public static MainEntityType getDataEntityType(String entityId) {
        return FormMeta.get(entityId).getEntityType();
    }
}
