/*
 * Message texts of the attendance configuration forms, each loaded through the resource manager.
 */
package kd.wtc.wtp.common.attend;

import kd.bos.dataentity.resource.ResManager;

public enum AttConfigRes {

    ATTITEM_EMPTY("请先选择“出勤项目”。", "AttConfigRes_0"),
    ATTCUSTIME("时长配置", "AttConfigRes_1"),
    COND("附加条件", "AttConfigRes_2"),
    /** %s: the tabs that still hold data. */
    PLEASE_DEL("请先删除%s中的数据。", "AttConfigRes_3"),
    /** %s: the attendance items that conditions use. */
    PLEASE_DEL_COND("考勤项目%s已在“附加条件”中使用，请先删除对应条件。", "AttConfigRes_4"),
    IDEOGRAPHIC_COMMA("、", "AttConfigRes_5"),
    /** %s: the number of the condition row. */
    COND_INCOMPLETE("第%s行“附加条件”的考勤项目未选择完整。", "AttConfigRes_6");

    private final String text;
    private final String key;

    AttConfigRes(String text, String key) {
        this.text = text;
        this.key = key;
    }

    public String load() {
        return ResManager.loadKDString(text, key, "wtc-wtp-common");
    }
}
