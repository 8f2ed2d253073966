// Stand-in for the platform's save-and-new operation: it saves like the save it wraps, then starts a new record.
package kd.bos.entity.operate;

import kd.bos.form.IFormView;
import kd.bos.form.operate.AbstractOperate;

public class SaveAndNew extends AbstractOperate {

    public SaveAndNew(String operateKey, IFormView view) {
        super(operateKey, "saveandnew", view);
    }

    /** The key of the operation it wraps. */
    public String getOriOperateKey() {
        return "save";
    }
}
