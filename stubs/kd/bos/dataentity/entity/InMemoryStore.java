/* Stand-in for the platform's database: one in-memory table per entity, holding copies of what was
 * saved. The notice forms share the table of their fixed-deposit entity. Not the platform. */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public final class InMemoryStore {

    private static final Map<String, Map<Object, DynamicObject>> TABLES = new HashMap<>();
    private static final Map<String, DynamicObjectType> TYPES = new HashMap<>();
    private static long nextId = 1000000L;

    private InMemoryStore() {
    }

    /** A stored reference to another object: the stored object of that pk, or the one given. */
    static final class Reference {
        private final String entity;
        private final Object pk;
        private final DynamicObject given;

        Reference(String entity, Object pk, DynamicObject given) {
            this.entity = entity;
            this.pk = pk;
            this.given = given;
        }

        DynamicObject load() {
            DynamicObject stored = find(entity, pk);
            return stored != null ? stored : given;
        }
    }

    public static synchronized DynamicObjectType type(String entity) {
        return TYPES.computeIfAbsent(entity, DynamicObjectType::new);
    }

    public static synchronized long newId() {
        return nextId++;
    }

    public static synchronized void clear() {
        TABLES.clear();
    }

    private static String table(String entity) {
        if ("cim_noticedeposit".equals(entity)) {
            return "cim_deposit";
        }
        return "cim_noticerelease".equals(entity) ? "cim_release" : entity;
    }

    private static Map<Object, DynamicObject> rows(String entity) {
        return TABLES.computeIfAbsent(table(entity), k -> new LinkedHashMap<>());
    }

    private static Object key(Object pk) {
        return pk instanceof Number ? (Object) ((Number) pk).longValue() : pk;
    }

    /** Saves a copy; an object without an id gets a new one, and one without a billno gets one. */
    public static synchronized void save(DynamicObject obj) {
        Object pk = obj.getPkValue();
        if (pk == null || key(pk).equals(0L) || "".equals(pk)) {
            pk = newId();
            obj.set("id", pk);
        } else if (pk instanceof Number) {
            nextId = Math.max(nextId, ((Number) pk).longValue() + 1);
        }
        if (obj.getString("billno") == null || obj.getString("billno").isEmpty()) {
            obj.set("billno", obj.getDynamicObjectType().getName() + "-" + pk);
        }
        rows(obj.getDynamicObjectType().getName()).put(key(pk), copy(obj, true));
    }

    public static synchronized void delete(String entity, Object pk) {
        rows(entity).remove(key(pk));
    }

    /** A copy of the object stored under the pk in any table (ids are unique across entities), or null. */
    public static synchronized DynamicObject findAny(Object pk) {
        return TABLES.keySet().stream().map(entity -> find(entity, pk)).filter(d -> d != null).findFirst().orElse(null);
    }

    /** A copy of the stored object, or null. */
    public static synchronized DynamicObject find(String entity, Object pk) {
        DynamicObject stored = pk == null ? null : rows(entity).get(key(pk));
        return stored == null ? null : copy(stored, false);
    }

    /** Copies of the stored objects that pass the test, in the order given ("f1 desc, f2"). */
    public static synchronized List<DynamicObject> select(String entity, Predicate<DynamicObject> test,
                                                          String orderBy) {
        List<DynamicObject> found = rows(entity).values().stream().filter(test).collect(Collectors.toList());
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<DynamicObject> order = null;
            for (String part : orderBy.split(",")) {
                String[] words = part.trim().split("\\s+");
                Comparator<DynamicObject> one = (a, b) -> compare(path(a, words[0]), path(b, words[0]));
                one = words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? one.reversed() : one;
                order = order == null ? one : order.thenComparing(one);
            }
            found.sort(order);
        }
        return found.stream().map(d -> copy(d, false)).collect(Collectors.toList());
    }

    /** The value at a dotted path ("finorgtype.type"); an object found there answers with its pk. */
    public static Object path(DynamicObject obj, String path) {
        return path(obj, path, null);
    }

    /** As path(obj, path), answering notHeld where a step of the path was never set. */
    public static Object path(DynamicObject obj, String path, Object notHeld) {
        Object value = obj;
        for (String name : path.trim().split("\\.")) {
            if (!(value instanceof DynamicObject) || !((DynamicObject) value).values.containsKey(name)) {
                return notHeld;
            }
            value = ((DynamicObject) value).values.get(name);
            value = value instanceof Reference ? ((Reference) value).load() : value;
        }
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    /** Filter comparison: numbers by value, booleans as "1"/"0", objects by pk; null sorts first. */
    public static int compare(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b);
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        return a.toString().compareTo(b.toString());
    }

    public static boolean in(Object value, Object values) {
        Collection<?> list = values instanceof Collection ? (Collection<?>) values
                : values instanceof Object[] ? java.util.Arrays.asList((Object[]) values)
                : java.util.Collections.singletonList(values);
        return list.stream().anyMatch(v -> compare(value, v) == 0);
    }

    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        return value instanceof Number ? new BigDecimal(value.toString()) : value;
    }

    private static DynamicObject copy(DynamicObject source, boolean toStore) {
        DynamicObject target = new DynamicObject(source.getDynamicObjectType());
        source.values.forEach((name, value) -> target.values.put(name, copyValue(value, toStore)));
        return target;
    }

    private static Object copyValue(Object value, boolean toStore) {
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) value;
            DynamicObjectCollection copied = new DynamicObjectCollection(rows.getDynamicObjectType());
            rows.forEach(row -> copied.add(copy(row, toStore)));
            return copied;
        }
        if (value instanceof DynamicObject) {
            DynamicObject obj = (DynamicObject) value;
            Object pk = obj.getPkValue();
            if (toStore && pk != null) {
                return new Reference(obj.getDynamicObjectType().getName(), pk, obj);
            }
            return copy(obj, toStore);
        }
        return value instanceof Date ? new Date(((Date) value).getTime()) : value;
    }
}
