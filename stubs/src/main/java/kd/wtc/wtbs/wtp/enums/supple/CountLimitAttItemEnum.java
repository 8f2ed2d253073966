// Stand-in for the attendance base app's preset attendance items of supplementary cards: RC_nnnn_S is the
// attendance item (wtbd_attitem) with id 4nnnn.
package kd.wtc.wtbs.wtp.enums.supple;

public enum CountLimitAttItemEnum {

    /** Supplementary normal cards. */
    RC_1010_S(41010L),
    /** Supplementary cards above the limit. */
    RC_1020_S(41020L);

    private final Long id;

    CountLimitAttItemEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
