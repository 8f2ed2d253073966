// Stand-in for the attendance base app's attendance item kinds, as stored in wtbd_attitem's "itemtype".
package kd.wtc.wtbs.wtbd.common.attitem;

public enum AttItemItemType {

    DETAIL_ITEM("A"),
    DETAIL_SUM_ITEM("B");

    public final String type;

    AttItemItemType(String type) {
        this.type = type;
    }
}
