// Stand-in for the HR layer's revise record of a version: the version and the record's JSON ("hisModel" lists the
// revisions).
package kd.hr.hbp.business.domain.model.newhismodel.api.revise;

public class HisReviseRecordReturnParamBo {

    private Long versionId;
    private String reviseRecord;

    public Long getVersionId() {
        return versionId;
    }

    public void setVersionId(Long versionId) {
        this.versionId = versionId;
    }

    public String getReviseRecord() {
        return reviseRecord;
    }

    public void setReviseRecord(String reviseRecord) {
        this.reviseRecord = reviseRecord;
    }
}
