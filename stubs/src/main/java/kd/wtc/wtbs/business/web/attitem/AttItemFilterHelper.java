// Stand-in for the attendance base app's lookup conditions on attendance items (wtbd_attitem).
package kd.wtc.wtbs.business.web.attitem;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class AttItemFilterHelper {

    public static QFilter dataTypeFilter(List<String> dataTypes) {
        return new QFilter("datatype", "in", dataTypes);
    }

    public static QFilter issaveQFilter(boolean isSave) {
        return new QFilter("issave", "=", isSave);
    }

    public static QFilter itemtypeQFilter(String[] itemTypes) {
        return new QFilter("itemtype", "in", itemTypes);
    }
}
