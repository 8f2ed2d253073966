// Stand-in for the platform's container control (a panel): whether it shows collapsed.
package kd.bos.form.container;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import standin.FormView;

public class Container extends Control {

    public Container(String key, IFormView view) {
        super(key, view);
    }

    public void setCollapse(boolean collapse) {
        ((FormView) view).setState("collapse", getKey(), collapse);
    }
}
