// Stand-in for the platform's entry grid control: the rows the user selected in it and its hyperlink listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickListener;
import standin.FormView;

public class EntryGrid extends Control {

    private final List<HyperLinkClickListener> hyperLinkClickListeners = new ArrayList<>();

    public EntryGrid(String key, IFormView view) {
        super(key, view);
    }

    public int[] getSelectRows() {
        Object rows = ((FormView) view).getState("selected", getKey());
        return rows == null ? new int[0] : (int[]) rows;
    }

    /** The host has no cell or row clicks: these listeners hear nothing. */
    public void addCellClickListener(CellClickListener listener) {
    }

    public void addRowClickListener(RowClickEventListener listener) {
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperLinkClickListeners.add(listener);
    }

    public List<HyperLinkClickListener> getHyperLinkClickListeners() {
        return hyperLinkClickListeners;
    }
}
