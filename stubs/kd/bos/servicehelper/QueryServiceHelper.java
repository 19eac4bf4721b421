/* Stand-in for the platform's query service: reads the in-memory store. A row holds just the
 * asked fields, keyed as asked ("a.b" stays the key); a reference answers with its pk, and a field
 * the stored object never held is left unset, so it reads as the platform's default. */
package kd.bos.servicehelper;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.dataentity.entity.InMemoryStore;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    private static final Object NOT_HELD = new Object();

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters,
                                                String orderBy) {
        DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(entityName));
        for (DynamicObject obj : InMemoryStore.select(entityName, d -> QFilter.matchesAll(d, filters), orderBy)) {
            DynamicObject row = rows.addNew();
            for (String field : selectFields.split(",")) {
                Object value = InMemoryStore.path(obj, field, NOT_HELD);
                if (value != NOT_HELD) {
                    row.set(field.trim(), value);
                }
            }
        }
        return rows;
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static List<Object> queryPrimaryKeys(String entityName, QFilter[] filters, String orderBy, int limit) {
        return InMemoryStore.select(entityName, d -> QFilter.matchesAll(d, filters), orderBy).stream()
                .limit(limit < 0 ? Long.MAX_VALUE : limit).map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !queryPrimaryKeys(entityName, filters, null, 1).isEmpty();
    }
}
