/* Stand-in for the platform's entity type: a name, the parent type of an entry, and the
 * properties its objects have been given. Plain in-memory code, not the platform. */
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObjectType {

    private final String name;
    private final DynamicObjectType parent;
    private final Map<String, String> properties = new LinkedHashMap<>();

    public DynamicObjectType(String name) {
        this(name, null);
    }

    public DynamicObjectType(String name, DynamicObjectType parent) {
        this.name = name;
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    public DynamicObjectType getParent() {
        return parent;
    }

    public Map<String, String> getProperties() {
        return properties;
    }
}
