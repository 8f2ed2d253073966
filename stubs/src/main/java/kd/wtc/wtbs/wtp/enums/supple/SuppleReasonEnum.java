// Stand-in for the attendance base app's preset supplementary-card reasons: PD_nnnn_S is the reason
// (wtbd_supplereason) with id 5nnnn, with the attendance items (wtbd_attitem) of its cards and of its cards above
// the limit.
package kd.wtc.wtbs.wtp.enums.supple;

public enum SuppleReasonEnum {

    PD_1010_S(51010L, 41030L, 41040L),
    PD_1020_S(51020L, 41050L, 41060L);

    private final long id;
    private final Long attitem;
    private final Long aboveAttItem;

    SuppleReasonEnum(long id, Long attitem, Long aboveAttItem) {
        this.id = id;
        this.attitem = attitem;
        this.aboveAttItem = aboveAttItem;
    }

    public Long getAttitem() {
        return attitem;
    }

    public Long getAboveAttItem() {
        return aboveAttItem;
    }

    /** The preset reason with that id, or null for a reason of the user's own. */
    public static SuppleReasonEnum of(long id) {
        for (SuppleReasonEnum reason : values()) {
            if (reason.id == id) {
                return reason;
            }
        }
        return null;
    }
}
