/* Stand-in for the platform's metadata cache: one type per entity name. */
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.dataentity.entity.InMemoryStore;

public class EntityMetadataCache {

    public static DynamicObjectType getDataEntityType(String entityName) {
        return InMemoryStore.type(entityName);
    }
}
