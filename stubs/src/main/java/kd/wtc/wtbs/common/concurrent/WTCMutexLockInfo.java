// Stand-in for the attendance base app's lock request of a form: the lock and where a refusal is written.
package kd.wtc.wtbs.common.concurrent;

import kd.bos.form.IFormView;
import kd.bos.mutex.impl.MutexLockInfo;

public class WTCMutexLockInfo {

    private final MutexLockInfo lockInfo;
    private final StringBuilder errorMessage;

    public WTCMutexLockInfo(IFormView view, MutexLockInfo lockInfo, StringBuilder errorMessage) {
        this.lockInfo = lockInfo;
        this.errorMessage = errorMessage;
    }

    public MutexLockInfo getLockInfo() {
        return lockInfo;
    }

    public StringBuilder getErrorMessage() {
        return errorMessage;
    }
}
