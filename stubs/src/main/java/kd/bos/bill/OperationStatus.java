// Stand-in for the platform's status a form is shown in: a new record, editing or viewing.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW;

    public int getValue() {
        return ordinal();
    }
}
