// Stand-in for the attendance base app's common user messages.
package kd.wtc.wtbs.common.enums;

import kd.bos.dataentity.resource.ResManager;

public enum WTCCommonMessages {

    BSED_EMPTY("Please fill in the effective date first.", "WTCCommonMessages_bsedempty"),
    NON_NULL("Required.", "WTCCommonMessages_nonnull");

    private final String text;
    private final String key;

    WTCCommonMessages(String text, String key) {
        this.text = text;
        this.key = key;
    }

    public String load() {
        return ResManager.loadKDString(text, key, "wtc-wtbs-common");
    }
}
