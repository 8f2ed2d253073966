// Stand-in for the platform's control: a keyed element of an open form.
package kd.bos.form.control;

import kd.bos.form.IFormView;

public class Control {

    private final String key;
    protected final IFormView view;

    public Control(String key, IFormView view) {
        this.key = key;
        this.view = view;
    }

    public String getKey() {
        return key;
    }

    public IFormView getView() {
        return view;
    }
}
