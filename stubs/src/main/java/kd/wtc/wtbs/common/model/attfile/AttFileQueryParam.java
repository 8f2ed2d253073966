// Stand-in for the attendance base app's attendance file query parameters: versions or current files, the files and
// employees asked for, the attendance statuses (normal by default, all when null) and the permission check; the file
// numbers, current versions asked for again, usable statuses and a further condition.
package kd.wtc.wtbs.common.model.attfile;

import java.util.Collections;
import java.util.Set;

import kd.bos.orm.query.QFilter;

public class AttFileQueryParam {

    public static final String baseProperties = "id,boid,number,name";

    /** The fields usually read. */
    public static final String usuallyProperties = "id,boid,number,name";

    private final boolean his;
    private boolean authCheck = true;
    private Set<String> attStatus = Collections.singleton("1");
    private Set<Long> setBoIds;
    private Set<Long> empPersonSetIds;
    private String properties;
    private Set<String> setFileNumber;
    private Boolean beCurrent;
    private Set<String> usableStatus;
    private QFilter qFilter;

    /** A query of the current files. */
    public AttFileQueryParam() {
        this(false);
    }

    /** A query of every version of the files (true) or of the current files (false). */
    public AttFileQueryParam(boolean his) {
        this.his = his;
    }

    public boolean isHis() {
        return his;
    }

    public boolean isAuthCheck() {
        return authCheck;
    }

    public void setAuthCheck(boolean authCheck) {
        this.authCheck = authCheck;
    }

    public Set<String> getAttStatus() {
        return attStatus;
    }

    public void setAttStatus(Set<String> attStatus) {
        this.attStatus = attStatus;
    }

    public Set<Long> getSetBoIds() {
        return setBoIds;
    }

    public void setSetBoIds(Set<Long> setBoIds) {
        this.setBoIds = setBoIds;
    }

    public Set<Long> getEmpPersonSetIds() {
        return empPersonSetIds;
    }

    public void setEmpPersonSetIds(Set<Long> empPersonSetIds) {
        this.empPersonSetIds = empPersonSetIds;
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

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public QFilter getqFilter() {
        return qFilter;
    }

    public void setqFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }
}
