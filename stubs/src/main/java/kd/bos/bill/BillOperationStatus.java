// Stand-in for the platform's bill status of a form; its values match OperationStatus for new, edit and view.
package kd.bos.bill;

public enum BillOperationStatus {
    ADDNEW, EDIT, VIEW, SUBMIT, AUDIT;

    public int getValue() {
        return ordinal();
    }
}
