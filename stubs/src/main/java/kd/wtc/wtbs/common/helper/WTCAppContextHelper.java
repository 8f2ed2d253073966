// Stand-in for the attendance base app's parameters: here they are the JVM's system properties.
package kd.wtc.wtbs.common.helper;

public class WTCAppContextHelper {

    public static WTCParams getWTCParams() {
        return new WTCParams();
    }

    public static WTCParams getWTCParamWithProjectCompat() {
        return new WTCParams();
    }

    /** The parameters, read by name and type. */
    public static class WTCParams {

        public int getIntValue(String key, int defaultValue) {
            return Integer.parseInt(getString(key, String.valueOf(defaultValue)));
        }

        public Boolean getBoolean(String key, Boolean defaultValue) {
            String value = System.getProperty(key);
            return value == null ? defaultValue : Boolean.valueOf(value);
        }

        public String getString(String key, String defaultValue) {
            return System.getProperty(key, defaultValue);
        }
    }
}
