/* Stand-in for the platform's metadata service: one type per entity name. */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.dataentity.entity.InMemoryStore;

public class MetadataServiceHelper {

    public static DynamicObjectType getDataEntityType(String entityName) {
        return InMemoryStore.type(entityName);
    }
}
