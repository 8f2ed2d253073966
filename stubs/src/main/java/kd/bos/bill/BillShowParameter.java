// Stand-in for the platform's opening parameter of a bill form: a form parameter that also carries the bill status;
// it gets its page id when it is made, so a caller can keep the id before the form opens.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {

    private static int pageCount;
    private BillOperationStatus billStatus;

    public BillShowParameter() {
        setPageId("billpage-" + (++pageCount));
    }

    public void setBillStatus(BillOperationStatus billStatus) {
        this.billStatus = billStatus;
    }
}
