// Stand-in for the platform's form operation: the key a button or toolbar item runs, and the kind of work it does.
package kd.bos.form.operate;

import kd.bos.form.IFormView;

public abstract class FormOperate {

    private final String operateKey;
    private final String type;
    private final IFormView view;

    protected FormOperate(String operateKey, String type, IFormView view) {
        this.operateKey = operateKey;
        this.type = type;
        this.view = view;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public String getType() {
        return type;
    }

    public IFormView getView() {
        return view;
    }
}
