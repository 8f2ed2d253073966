// Stand-in for the platform's operation result: success, a message and the ids of the records it saved.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {

    private boolean success = true;
    private String message;
    private final List<Object> successPkIds = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** The errors of a failed operation: its message. */
    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        List<IOperateInfo> infos = new ArrayList<>();
        if (!success && message != null) {
            infos.add(() -> message);
        }
        return infos;
    }

    /** False: the form does not show the message of the result; the host shows none after an operation. */
    public void setShowMessage(boolean showMessage) {
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }
}
