/* Stand-in for the platform's data object: named values, entries and references, in memory.
 * A value never set reads through a typed getter as the platform's default (0, false, ""); a
 * reference read back from the store is loaded when first asked for, and one set as a pk is read
 * back as the stored object. Not the platform. */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject extends DataEntityBase {

    private final DynamicObjectType type;
    final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public Object get(String name) {
        Object value = values.get(name);
        if (value instanceof InMemoryStore.Reference) {
            value = ((InMemoryStore.Reference) value).load();
            values.put(name, value);
        }
        return value;
    }

    public void set(String name, Object value) {
        values.put(name, value);
        type.getProperties().put(name, name);
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name);
    }

    public String getString(String name) {
        Object value = get(name);
        if (value == null) {
            return values.containsKey(name) ? null : "";
        }
        return value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof String) {
            return ((String) value).isEmpty() ? 0L : Long.parseLong((String) value);
        }
        return value == null ? 0L : ((Number) value).longValue();
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof String) {
            return "1".equals(value) || "true".equals(value);
        }
        return value != null && (Boolean) value;
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        if (value == null) {
            return values.containsKey(name) ? null : BigDecimal.ZERO;
        }
        return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    /** A reference set as its pk reads back as the stored object with that id. */
    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        return value == null || value instanceof DynamicObject ? (DynamicObject) value : InMemoryStore.findAny(value);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = get(name);
        if (value == null) {
            value = new DynamicObjectCollection(new DynamicObjectType(name, type));
            set(name, value);
        }
        return (DynamicObjectCollection) value;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    @Override
    public Object getPkValue() {
        return get("id");
    }
}
