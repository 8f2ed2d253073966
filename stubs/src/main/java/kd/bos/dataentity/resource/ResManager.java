// Stand-in for the platform's resource manager: there is one language here, so the default text is the text; its
// arguments fill {0}-style or %s-style places.
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        if (args == null || args.length == 0) {
            return text;
        }
        return text.contains("%s") ? String.format(text, args) : MessageFormat.format(text, args);
    }
}
