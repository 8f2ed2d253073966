// Stand-in for the ids of preset employment classifications (otclassify of hrpi_depemp): an employment in the
// person's administrative organisation, not a part-time one.
package kd.wtc.wtbs.common.predata.hbss;

public class PreDataOtClassify {

    public static final Long OTCLASSIFY_ADMINORG = 1010L;
}
