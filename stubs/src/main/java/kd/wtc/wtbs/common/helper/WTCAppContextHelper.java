// Stand-in for the attendance base app's parameters: the wtbs_param records of the store (number, value).
package kd.wtc.wtbs.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class WTCAppContextHelper {

    public static WTCParams getWTCParamWithProjectCompat() {
        return new WTCParams();
    }

    /** The parameters, each read as its type, or the default when none is stored. */
    public static class WTCParams {

        private String value(String key) {
            DynamicObject param = new HRBaseServiceHelper("wtbs_param").queryOne("value", new QFilter("number", "=", key));
            return param == null ? null : param.getString("value");
        }

        public int getIntValue(String key, int defaultValue) {
            String value = value(key);
            return value == null ? defaultValue : Integer.parseInt(value);
        }

        public Boolean getBoolean(String key, Boolean defaultValue) {
            String value = value(key);
            return value == null ? defaultValue : Boolean.valueOf(value);
        }

        public String getString(String key, String defaultValue) {
            String value = value(key);
            return value == null ? defaultValue : value;
        }
    }
}
