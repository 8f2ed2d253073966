// Stand-in for the attendance base app's attendance file query parameters: the fields read, the usable statuses
// and a condition.
package kd.wtc.wtbs.common.model.attfile;

import java.util.Set;

import kd.bos.orm.query.QFilter;

public class AttFileQueryParam {

    public static final String baseProperties = "id,boid,number,name";

    private String properties;
    private Set<String> usableStatus;
    private QFilter qFilter;

    /** A query; the base app's flag (its permission check) is not used here. */
    public AttFileQueryParam(boolean authCheck) {
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public Set<String> getUsableStatus() {
        return usableStatus;
    }

    public void setUsableStatus(Set<String> usableStatus) {
        this.usableStatus = usableStatus;
    }

    public QFilter getqFilter() {
        return qFilter;
    }

    public void setqFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }
}
