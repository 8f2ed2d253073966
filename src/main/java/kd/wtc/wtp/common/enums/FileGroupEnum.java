/*
 * The groups of attendance file pages: attendance files (app wtam) and vacation files (app wtabm). Each group has
 * its entity type, its file page, the version, time and history lists of a file and the page of its file information.
 */
package kd.wtc.wtp.common.enums;

public enum FileGroupEnum {

    ATT(1L, "wtam", "wtp_attfilebase", "wtp_attfilebaseversion", "wtp_attfilebasevertime", "wtp_attfilebasehis", "wtp_attfileinfo"),
    VA(2L, "wtabm", "wtp_vafilebase", "wtp_vafilebaseversion", "wtp_vafilebasevertime", "wtp_vafilebasehis", "wtp_vafileinfo");

    private final Long id;
    private final String appId;
    private final String filePageId;
    private final String versionPageId;
    private final String timePageId;
    private final String hisPageId;
    private final String pageId;

    FileGroupEnum(Long id, String appId, String filePageId, String versionPageId, String timePageId, String hisPageId, String pageId) {
        this.id = id;
        this.appId = appId;
        this.filePageId = filePageId;
        this.versionPageId = versionPageId;
        this.timePageId = timePageId;
        this.hisPageId = hisPageId;
        this.pageId = pageId;
    }

    /**
     * 页面所属的档案分组，页面不属于任何分组时为null
     */
    public static FileGroupEnum of(String pageId) {
        for (FileGroupEnum group : values()) {
            if (group.filePageId.equals(pageId) || group.versionPageId.equals(pageId) || group.timePageId.equals(pageId)
                    || group.hisPageId.equals(pageId) || group.pageId.equals(pageId)) {
                return group;
            }
        }
        return null;
    }

    /**
     * 应用所属的档案分组，没有时为null
     */
    public static FileGroupEnum getEnumByAppId(String appId) {
        for (FileGroupEnum group : values()) {
            if (group.appId.equals(appId)) {
                return group;
            }
        }
        return null;
    }

    public Long getId() {
        return id;
    }

    public String getFilePageId() {
        return filePageId;
    }

    public String getVersionPageId() {
        return versionPageId;
    }

    public String getTimePageId() {
        return timePageId;
    }

    public String getHisPageId() {
        return hisPageId;
    }

    public String getPageId() {
        return pageId;
    }
}
