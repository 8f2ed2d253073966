// Stand-in for the platform's entry grid control: the rows the user selected in it.
package kd.bos.form.control;

import kd.bos.form.IFormView;
import standin.FormView;

public class EntryGrid extends Control {

    public EntryGrid(String key, IFormView view) {
        super(key, view);
    }

    public int[] getSelectRows() {
        Object rows = ((FormView) view).getState("selected", getKey());
        return rows == null ? new int[0] : (int[]) rows;
    }
}
