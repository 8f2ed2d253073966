// Stand-in for the platform's container control (a panel): the controls it holds and whether it shows collapsed.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import standin.FormView;

public class Container extends Control {

    private final List<Control> items = new ArrayList<>();

    public Container(String key, IFormView view) {
        super(key, view);
    }

    public List<Control> getItems() {
        return items;
    }

    public void setCollapse(boolean collapse) {
        ((FormView) view).setState("collapse", getKey(), collapse);
    }
}
