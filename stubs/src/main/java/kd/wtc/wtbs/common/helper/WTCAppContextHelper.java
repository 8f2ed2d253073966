// Stand-in for the attendance base app's parameters: a parameter is the record of wtbs_param with its name as
// "number" and its text as "value"; without one, the caller's default applies.
package kd.wtc.wtbs.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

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
            String value = getString(key, null);
            return value == null ? defaultValue : Boolean.valueOf(value);
        }

        public String getString(String key, String defaultValue) {
            DynamicObject param = new HRBaseServiceHelper("wtbs_param").queryOne("value", new QFilter[]{new QFilter("number", "=", key)});
            return param == null ? defaultValue : param.getString("value");
        }
    }
}
