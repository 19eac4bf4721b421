/* Stand-in for the finance library's data helper: loads and saves through the platform stand-in's
 * in-memory store. A load gives whole stored objects, whatever fields are asked. */
package kd.tmc.fbp.common.helper;

import java.util.Arrays;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.dataentity.entity.InMemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class TmcDataServiceHelper {

    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters) {
        return load(entityName, selectFields, filters, null);
    }

    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return InMemoryStore.select(entityName, d -> QFilter.matchesAll(d, filters), orderBy)
                .toArray(new DynamicObject[0]);
    }

    /** One object per distinct stored id. */
    public static DynamicObject[] load(Object[] ids, DynamicObjectType type) {
        return Arrays.stream(ids).distinct().map(id -> InMemoryStore.find(type.getName(), id)).filter(Objects::nonNull)
                .toArray(DynamicObject[]::new);
    }

    public static DynamicObject loadSingle(Object id, String entityName) {
        return BusinessDataServiceHelper.loadSingle(id, entityName, null);
    }

    public static DynamicObject loadSingle(Object id, String entityName, String selectFields) {
        return BusinessDataServiceHelper.loadSingle(id, entityName, selectFields);
    }

    public static DynamicObject loadSingle(Object id, DynamicObjectType type) {
        return loadSingle(id, type.getName());
    }

    public static DynamicObject loadSingleFromCache(Object id, String entityName) {
        return InMemoryStore.find(entityName, id);
    }

    public static DynamicObject loadSingleFromCache(Object id, DynamicObjectType type) {
        return loadSingleFromCache(id, type.getName());
    }

    public static void save(DynamicObject[] dataEntities) {
        SaveServiceHelper.save(dataEntities);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return QueryServiceHelper.exists(entityName, filters);
    }
}
