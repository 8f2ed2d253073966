// Stand-in for the platform's label control: the text it shows (the view's "text" state).
package kd.bos.form.control;

import kd.bos.form.IFormView;
import standin.FormView;

public class Label extends Control {

    public Label(String key, IFormView view) {
        super(key, view);
    }

    public void setText(String text) {
        ((FormView) view).setState("text", getKey(), text);
    }
}
