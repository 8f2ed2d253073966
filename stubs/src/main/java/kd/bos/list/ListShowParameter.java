// Stand-in for the platform's list opening parameter: its filter (a lookup lists only the records that meet it), and
// single or multiple choice, must-input and rows chosen already, kept as the plug-ins set them; whether it is open as a
// lookup; the bill form whose records it lists and the organisation it is used in.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {

    private boolean multiSelect;
    private boolean lookUp;
    private String billFormId;
    private boolean hasRight;
    private Object[] selectedRows = new Object[0];
    private Long useOrgId;
    private boolean mustInput;
    private ListFilterParameter listFilterParameter = new ListFilterParameter();

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    /** Whether the list is open as a lookup (F7), to pick records. */
    public boolean isLookUp() {
        return lookUp;
    }

    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }

    /** True: the list opens without the user's view permission being checked. */
    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public void setSelectedRows(Object[] selectedRows) {
        this.selectedRows = selectedRows;
    }

    public void setUseOrgId(Long useOrgId) {
        this.useOrgId = useOrgId;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public void setListFilterParameter(ListFilterParameter listFilterParameter) {
        this.listFilterParameter = listFilterParameter;
    }
}
