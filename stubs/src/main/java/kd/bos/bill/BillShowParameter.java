// Stand-in for the platform's opening parameter of a bill form: a form parameter a bill form is opened with.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {
}
