// Stand-in for the host's MainEntityType: a bill's or base data's header type, its app and its
// entry entities.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class MainEntityType extends EntityType {
    private final String appId;
    private final Map<String, EntityType> allEntities = new LinkedHashMap<>();

    public MainEntityType(String name, String displayName, String appId) {
        super(name, displayName);
        this.appId = appId;
        allEntities.put(name, this);
    }

    public String getAppId() {
        return appId;
    }

    /** The header entity under its own name, then the entry entities. */
    public Map<String, EntityType> getAllEntities() {
        return allEntities;
    }

    public MainEntityType addEntry(EntryType entry) {
        allEntities.put(entry.getName(), entry);
        return this;
    }

    /** The fields of the header and of every entry entity. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        allEntities.values().forEach(entity -> fields.putAll(entity.getProperties()));
        return fields;
    }
}
