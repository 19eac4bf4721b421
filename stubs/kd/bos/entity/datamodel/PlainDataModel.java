/* Stand-in: one plain data model over a data object; values are read and set as given. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public class PlainDataModel implements IDataModel {

    private final DynamicObject data;

    public PlainDataModel(DynamicObject data) {
        this.data = data;
    }

    @Override
    public Object getValue(String name) {
        return data.get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        data.set(name, value);
    }
}
