/* Stand-in for the platform's query filter, evaluated in memory: =, !=, <=, in,
 * joined with and/or from left to right; a reference compares as its pk, "a.b" walks into it. */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.InMemoryStore;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"and", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"or", filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Whether the object passes this filter and the ones joined to it. */
    public boolean matches(DynamicObject obj) {
        boolean result = test(InMemoryStore.path(obj, property));
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).matches(obj);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean test(Object actual) {
        switch (cp) {
            case "=":
                return InMemoryStore.compare(actual, value) == 0;
            case "!=":
                return InMemoryStore.compare(actual, value) != 0;
            case "<=":
                return actual != null && InMemoryStore.compare(actual, value) <= 0;
            case "in":
                return InMemoryStore.in(actual, value);
            default:
                throw new IllegalArgumentException("unsupported compare: " + cp);
        }
    }

    /** Whether the object passes every filter of the array (null entries and arrays pass). */
    public static boolean matchesAll(DynamicObject obj, QFilter[] filters) {
        if (filters == null) {
            return true;
        }
        for (QFilter filter : filters) {
            if (filter != null && !filter.matches(obj)) {
                return false;
            }
        }
        return true;
    }
}
