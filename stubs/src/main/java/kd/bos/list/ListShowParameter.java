// Stand-in for the platform's list opening parameter: single or multiple choice and rows chosen already, kept as
// the plug-ins set them (the host's lookup lists and takes records whatever they say); the entity a list shown
// with showForm lists and its filter.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {

    private boolean multiSelect;
    private Object[] selectedRows = new Object[0];
    private String billFormId;
    private ListFilterParameter listFilterParameter = new ListFilterParameter();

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

    public void setListFilterParameter(ListFilterParameter listFilterParameter) {
        this.listFilterParameter = listFilterParameter;
    }
}
