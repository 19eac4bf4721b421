/* Stand-in for the platform's form view, handed in by the platform; PlainFormView implements it. */
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {

    void showForm(FormShowParameter parameter);

    <T> T getControl(String key);

    IDataModel getModel();
}
