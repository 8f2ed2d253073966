/*
 * Messages of the vacation base-setting form, each loaded through the resource manager.
 */
package kd.wtc.wtp.formplugin.web.vacation.common;

import kd.bos.dataentity.resource.ResManager;

/**
 * Each constant pairs a default text with its resource key, and all of them load from the
 * wtc-wtp-formplugin project.
 */
public enum VaBaseSetConstants {

    RES0("开启提前申请期限时，请填写期限单位。", "VaBaseSetConstants_0"),
    RES2("开启补请假期限时，请填写期限单位。", "VaBaseSetConstants_2"),
    RES4("只能删除最后一行哺乳期设置。", "VaBaseSetConstants_4"),
    RES5("宝宝数目不能大于10。", "VaBaseSetConstants_5"),
    RES6("特殊假的单位必须为小时。", "VaBaseSetConstants_6"),
    RES8("哺乳假允许重叠时，重叠假期类型不能为空。", "VaBaseSetConstants_8");

    private final String text;
    private final String key;

    VaBaseSetConstants(String text, String key) {
        this.text = text;
        this.key = key;
    }

    /**
     * The text is looked up through ResManager on every call; the constant itself stores only the
     * default text and the key.
     */
    public String loadKDString() {
        return ResManager.loadKDString(text, key, "wtc-wtp-formplugin");
    }
}
