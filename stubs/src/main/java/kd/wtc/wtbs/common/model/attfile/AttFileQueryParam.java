// Stand-in for the attendance base app's attendance file query: numbers, current versions only, usable statuses.
package kd.wtc.wtbs.common.model.attfile;

import java.util.Set;

public class AttFileQueryParam {

    private Set<String> setFileNumber;
    private Boolean beCurrent;
    private Set<String> usableStatus;

    /** withPerm: whether the query keeps to the user's data permission (the store grants every file). */
    public AttFileQueryParam(boolean withPerm) {
    }

    public Set<String> getSetFileNumber() {
        return setFileNumber;
    }

    public void setSetFileNumber(Set<String> setFileNumber) {
        this.setFileNumber = setFileNumber;
    }

    public Boolean getBeCurrent() {
        return beCurrent;
    }

    public void setBeCurrent(Boolean beCurrent) {
        this.beCurrent = beCurrent;
    }

    public Set<String> getUsableStatus() {
        return usableStatus;
    }

    public void setUsableStatus(Set<String> usableStatus) {
        this.usableStatus = usableStatus;
    }
}
