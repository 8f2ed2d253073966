/*
 * The request of one attendance period sync task: the chosen attendance file versions, their organization, a
 * description, the coded version number and the task id. It travels serialized, so it stays Serializable.
 */
package kd.wtc.wtp.business.attperiod.task.model;

import java.io.Serializable;
import java.util.Set;

public class PeriodTaskRepVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Set<Long> attFileVidSet;
    private String description;
    private long orgId;
    private String version;
    private long taskId;

    public void setAttFileVidSet(Set<Long> attFileVidSet) {
        this.attFileVidSet = attFileVidSet;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }
}
