// Stand-in for the HR layer's data statuses of a version: the one a revised version gets.
package kd.hr.hbp.common.constants.newhismodel;

public enum EnumHisDataVersionStatus {

    REVISED("3");

    private final String status;

    EnumHisDataVersionStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
