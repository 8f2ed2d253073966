// Stand-in for the platform's list opening parameter: single or multiple choice and rows chosen already, kept as
// the plug-ins set them (the host's lookup lists and takes records whatever they say).
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {

    private boolean multiSelect;
    private Object[] selectedRows = new Object[0];
    private String billFormId;
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setSelectedRows(Object[] selectedRows) {
        this.selectedRows = selectedRows;
    }

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }
}
