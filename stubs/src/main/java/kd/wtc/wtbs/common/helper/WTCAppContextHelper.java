// Stand-in for the attendance base app's parameters: here they are the JVM's system properties.
package kd.wtc.wtbs.common.helper;

public class WTCAppContextHelper {

    public static WTCParams getWTCParams() {
        return new WTCParams();
    }

    /** The parameters, read by name. */
    public static class WTCParams {

        public String getString(String key, String defaultValue) {
            return System.getProperty(key, defaultValue);
        }
    }
}
