// Stand-in for the platform's base of the operations a form runs.
package kd.bos.form.operate;

import kd.bos.form.IFormView;

public class AbstractOperate extends FormOperate {

    public AbstractOperate(String operateKey, String type, IFormView view) {
        super(operateKey, type, view);
    }
}
