package kd.tmc.cim.common;

import java.util.Date;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.InMemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * Test data for the platform stand-in: the store starts empty for each test.
 */
public abstract class StoreTestBase {

    @BeforeEach
    void clearStore() {
        InMemoryStore.clear();
    }

    /** A new, unsaved object of the entity with the given field/value pairs. */
    protected static DynamicObject bill(String entityName, Object... fieldValues) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entityName);
        for (int i = 0; i < fieldValues.length; i += 2) {
            obj.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return obj;
    }

    /** The same, saved: it gets an id (and billno) when it has none. */
    protected static DynamicObject saved(String entityName, Object... fieldValues) {
        DynamicObject obj = bill(entityName, fieldValues);
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    protected static Date date(String text) {
        return DateUtils.stringToDate(text, "yyyy-MM-dd");
    }
}
