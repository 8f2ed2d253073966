// Stand-in for the attendance base app's history-model helpers: a record with versions keeps its current version
// (iscurrentversion) beside its versions, which share its boid.
package kd.wtc.wtbs.business.history.service;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class WTCHisServiceHelper {

    /** The current version (true) or the versions (false). */
    public static QFilter isCurrentVersion(boolean current) {
        return new QFilter("iscurrentversion", "=", current);
    }

    public static QFilter statusNotInQFilter(String field, String[] statuses) {
        return new QFilter(field, "not in", Arrays.asList(statuses));
    }

    /** The fields that tie a record into its versions; copying one version's data over another leaves them. */
    public static Set<String> getHisIgnoreKeysSet() {
        return new HashSet<>(Arrays.asList("id", "boid", "iscurrentversion", "sourcevid", "datastatus"));
    }

    public static Date getMinEndDate() {
        return WTCDateUtils.getMinEndDate();
    }

    public static Date getMaxEndDate() {
        return WTCDateUtils.getMaxEndDate();
    }
}
