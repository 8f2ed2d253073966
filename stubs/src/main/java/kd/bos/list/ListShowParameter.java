// Stand-in for the platform's list opening parameter: its filter (a lookup lists only the records that meet it), whether
// it is open as a lookup, the bill form whose records it lists and the organisation it is used in (a lookup lists only
// that organisation's base data). Single or multiple choice, must-input and rows chosen already are not kept.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {

    private boolean lookUp;
    private String billFormId;
    private ListFilterParameter listFilterParameter = new ListFilterParameter();
    private Long useOrgId;

    /** Single or multiple choice; not kept. */
    public void setMultiSelect(boolean multiSelect) {
    }

    /** Whether the list is open as a lookup (F7), to pick records. */
    public boolean isLookUp() {
        return lookUp;
    }

    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }

    /** True: the list opens without the user's view permission being checked; the host checks none. */
    public void setHasRight(boolean hasRight) {
    }

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    /** The rows chosen already; not kept. */
    public void setSelectedRows(Object[] selectedRows) {
    }

    /** The organisation the list is used in: a lookup lists the base data it may use. */
    public Long getUseOrgId() {
        return useOrgId;
    }

    public void setUseOrgId(Long useOrgId) {
        this.useOrgId = useOrgId;
    }

    /** Whether a choice is required; not kept. */
    public void setMustInput(boolean mustInput) {
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public void setListFilterParameter(ListFilterParameter listFilterParameter) {
        this.listFilterParameter = listFilterParameter;
    }
}
