// Stand-in for the attendance base app's attendance file types ("type" of wtp_attfilebase): attendance files and
// vacation files, each shown on its own pages.
package kd.wtc.wtbs.common.enums.file;

import java.util.ArrayList;
import java.util.List;

public enum FileTypeEnum {

    ATT("1", "wtp_attfile"),
    VA("2", "wtp_vafile");

    private final String code;
    private final String pagePrefix;

    FileTypeEnum(String code, String pagePrefix) {
        this.code = code;
        this.pagePrefix = pagePrefix;
    }

    /** The types a page shows: those whose pages it is one of. */
    public static List<String> getFileTypeByPageId(String pageId) {
        List<String> types = new ArrayList<>();
        for (FileTypeEnum type : values()) {
            if (pageId != null && pageId.startsWith(type.pagePrefix)) {
                types.add(type.code);
            }
        }
        return types;
    }
}
