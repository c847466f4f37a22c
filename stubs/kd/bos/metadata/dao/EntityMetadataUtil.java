// Stand-in for the host's EntityMetadataUtil: builds metadata from a designer's "MetaContext" items;
// the first item is the root entity, with its "Id" and "Key".
package kd.bos.metadata.dao;

import java.util.List;
import java.util.Map;

import kd.bos.metadata.entity.EntityMetadata;

public class EntityMetadataUtil {
    public static EntityMetadata getEntityMetadata(List<Map<String, Object>> items) {
        Map<String, Object> root = items.get(0);
        return new EntityMetadata((String) root.get("Id"), (String) root.get("Key"));
    }
}
