// Stand-in for the platform's field control: the editor of one field, with its must-input flag.
package kd.bos.form.field;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import standin.FormView;

public class FieldEdit extends Control {

    public FieldEdit(String key, IFormView view) {
        super(key, view);
    }

    public IDataEntityProperty getProperty() {
        return view.getModel().getProperty(getKey());
    }

    public void setMustInput(boolean mustInput) {
        ((FormView) view).setState("mustinput", getKey(), mustInput);
    }
}
