/* Stand-in: one plain form view over a data model and the controls it is given; the forms it was
 * asked to show are kept in order. */
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public class PlainFormView implements IFormView {

    private final IDataModel model;
    private final Map<String, Control> controls = new HashMap<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();

    public PlainFormView(IDataModel model, Control... controls) {
        this.model = model;
        for (Control control : controls) {
            this.controls.put(control.getKey(), control);
        }
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }
}
