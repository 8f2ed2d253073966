// Stand-in for the platform's combo control: the options it offers can be replaced at run time.
package kd.bos.form.field;

import java.util.List;

import kd.bos.form.IFormView;
import standin.FormView;

public class ComboEdit extends FieldEdit {

    public ComboEdit(String key, IFormView view) {
        super(key, view);
    }

    public void setComboItems(List<ComboItem> items) {
        ((FormView) view).setState("options", getKey(), items);
    }
}
