// Stand-in for the platform's opening parameter of a bill form: a form parameter that gets its page id when it is made,
// so a caller can keep the id before the form opens.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {

    private static int pageCount;

    public BillShowParameter() {
        setPageId("billpage-" + (++pageCount));
    }

    /** The bill's status; the host opens the form in the parameter's status (setStatus). */
    public void setBillStatus(BillOperationStatus billStatus) {
    }
}
