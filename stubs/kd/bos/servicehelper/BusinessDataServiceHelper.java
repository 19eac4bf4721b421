/* Stand-in for the platform's business data service over the in-memory store. A load gives the
 * whole stored object, whatever fields are asked. */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.InMemoryStore;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(InMemoryStore.type(entityName));
    }

    /** Throws when nothing is stored under the pk, as the platform does. */
    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        DynamicObject obj = InMemoryStore.find(entityName, pk);
        if (obj == null) {
            throw new KDBizException(ResManager.loadKDString("Data %1$s of %2$s does not exist.",
                    "BusinessDataServiceHelper_0", "bos-servicehelper", pk, entityName));
        }
        return obj;
    }

    /** Null when nothing is stored under the pk. */
    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties) {
        return InMemoryStore.find(entityName, pk);
    }
}
