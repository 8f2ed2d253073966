// Stand-in for the platform's date field control: the range of dates it lets the user choose (states "maxdate", "mindate").
package kd.bos.form.field;

import java.util.Date;

import kd.bos.form.IFormView;
import standin.FormView;

public class DateEdit extends FieldEdit {

    public DateEdit(String key, IFormView view) {
        super(key, view);
    }

    public void setMaxDate(Date date) {
        ((FormView) view).setState("maxdate", getKey(), date);
    }

    public void setMinDate(Date date) {
        ((FormView) view).setState("mindate", getKey(), date);
    }
}
