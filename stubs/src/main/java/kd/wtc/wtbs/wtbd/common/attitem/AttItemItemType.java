// Stand-in for the attendance base app's attendance item types, by the value of "itemtype".
package kd.wtc.wtbs.wtbd.common.attitem;

public enum AttItemItemType {

    DETAIL_ITEM("1"),
    DETAIL_SUM_ITEM("2");

    public final String type;

    AttItemItemType(String type) {
        this.type = type;
    }
}
