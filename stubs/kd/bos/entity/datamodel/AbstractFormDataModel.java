// Stand-in for the host's form data model: values of a DynamicObject and of its entry rows, by
// field name. A base-data field's id is kept under "<name>_id" too.
package kd.bos.entity.datamodel;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;

public class AbstractFormDataModel {
    private final DynamicObject dataEntity;

    public AbstractFormDataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    /**
     * The flag is ignored here; in the platform, true returns the data with all entry rows loaded.
     */
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    public MainEntityType getDataEntityType() {
        return (MainEntityType) dataEntity.getDynamicObjectType();
    }

    public IDataEntityProperty getProperty(String name) {
        return getDataEntityType().getAllFields().get(name);
    }

    public Object getValue(String name) {
        return dataEntity.get(name);
    }

    public Object getValue(String name, int row) {
        return getEntryEntity(entryOf(name)).get(row).get(name);
    }

    /**
     * No event is raised here, unlike the platform, where setValue raises propertyChanged on the
     * form's plug-ins.
     */
    public void setValue(String name, Object value) {
        dataEntity.set(name, value);
        if (getProperty(name) instanceof BasedataProp) {
            dataEntity.set(name + "_id", value instanceof DynamicObject ? ((DynamicObject) value).get("id") : value);
        }
    }

    public void setValue(String name, Object value, int row) {
        getEntryEntity(entryOf(name)).get(row).set(name, value);
    }

    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    public void batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        for (Map<String, Object> values : setter.getRows()) {
            DynamicObject row = rows.addNew();
            values.forEach(row::set);
        }
    }

    private String entryOf(String field) {
        for (EntityType entity : getDataEntityType().getAllEntities().values()) {
            if (entity instanceof EntryType && entity.getProperties().containsKey(field)) {
                return entity.getName();
            }
        }
        throw new IllegalArgumentException("No entry field " + field);
    }
}
