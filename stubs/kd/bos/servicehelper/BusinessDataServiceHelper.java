// Stand-in for the host's BusinessDataServiceHelper and its database: the bills and base data the
// host's part stored, by entity name.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;

public class BusinessDataServiceHelper {
    private static final Map<String, List<DynamicObject>> STORE = new HashMap<>();

    public static void save(DynamicObject dataEntity) {
        stored(dataEntity.getDynamicObjectType().getName()).add(dataEntity);
    }

    public static List<DynamicObject> stored(String entityName) {
        return STORE.computeIfAbsent(entityName, name -> new ArrayList<>());
    }

    public static void clear() {
        STORE.clear();
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    /** The stored objects of that type with those ids, in the order of the ids. */
    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        List<DynamicObject> found = new ArrayList<>();
        for (Object pk : pks) {
            stored(type.getName()).stream().filter(obj -> String.valueOf(pk).equals(obj.getString("id"))).forEach(found::add);
        }
        return found.toArray(new DynamicObject[0]);
    }
}
