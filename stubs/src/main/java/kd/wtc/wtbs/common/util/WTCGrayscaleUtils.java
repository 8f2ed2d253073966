// Stand-in for the attendance base app's grey switches: a switch is open when the store holds a record of
// wtbs_grayswitch with its number and "open" ticked.
package kd.wtc.wtbs.common.util;

import java.util.Set;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.util.third.collect.Sets;

public class WTCGrayscaleUtils {

    /** The business ids (boid) of the preset account steps of flexible working hours, shown only while "elasticity" is open. */
    public static final Set<Long> ELASTIC_SET = Sets.newHashSet(1301L, 1302L);

    public static boolean isElastictityOpen() {
        return isOpen("elasticity");
    }

    /** Formula calculation of time evaluation steps. */
    public static boolean isFormulaOpen() {
        return isOpen("formula");
    }

    /** Formula calculation of quota steps. */
    public static boolean isQTFormulaOpen() {
        return isOpen("qtformula");
    }

    private static boolean isOpen(String number) {
        return new HRBaseServiceHelper("wtbs_grayswitch").queryOne("open",
                new QFilter("number", "=", number).and(new QFilter("open", "=", true)).toArray()) != null;
    }
}
