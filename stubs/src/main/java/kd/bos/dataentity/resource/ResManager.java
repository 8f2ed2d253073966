// Stand-in for the platform's resource manager: there is one language here, so the default text is the text;
// arguments fill its {0} or %s places.
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

import kd.bos.dataentity.entity.LocaleString;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        if (args == null || args.length == 0) {
            return text;
        }
        return text.matches("(?s).*%(\\d+\\$)?[sd].*") ? String.format(text, args) : MessageFormat.format(text, args);
    }

    public static LocaleString getLocaleString(String text, String key, String project) {
        return new LocaleString(text);
    }
}
