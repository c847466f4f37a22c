// Stand-in for the host's RowDataModel: the row of an entity a formula reads its fields from.
package kd.bos.entity.formula;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

public class RowDataModel {
    private final MainEntityType entityType;
    private DynamicObject rowContext;

    public RowDataModel(String entityKey, MainEntityType entityType) {
        this.entityType = entityType;
    }

    public void setRowContext(DynamicObject rowContext) {
        this.rowContext = rowContext;
    }

    /** Whether a field path starts at a field of the entity. */
    public boolean contains(String path) {
        return entityType.getAllFields().containsKey(path.split("\\.")[0]);
    }

    public Object getValue(String path) {
        return rowContext.get(path);
    }
}
