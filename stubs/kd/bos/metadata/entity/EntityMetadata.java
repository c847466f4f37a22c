// Stand-in for the host's EntityMetadata: a form's metadata with its root entity's id and key.
package kd.bos.metadata.entity;

public class EntityMetadata {
    private final Entity rootEntity;

    public EntityMetadata(String id, String key) {
        rootEntity = new Entity(id, key);
    }

    public Entity getRootEntity() {
        return rootEntity;
    }

    public static class Entity {
        private final String id;
        private final String key;

        Entity(String id, String key) {
            this.id = id;
            this.key = key;
        }

        public String getId() {
            return id;
        }

        public String getKey() {
            return key;
        }
    }
}
