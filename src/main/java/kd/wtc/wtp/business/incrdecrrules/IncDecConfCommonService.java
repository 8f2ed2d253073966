/*
 * Lookup conditions on attendance items shared by the increase/decrease configuration and its condition dialog:
 * items of the given types that are saved and effective by the configuration's effective date. Day configurations
 * work on detail items (conditions also on detail sums), period configurations (trigger type D) on detail sums.
 */
package kd.wtc.wtp.business.incrdecrrules;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.web.attitem.AttItemFilterHelper;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.wtbd.common.attitem.AttItemItemType;

public class IncDecConfCommonService {

    private static final IncDecConfCommonService INSTANCE = new IncDecConfCommonService();

    public static IncDecConfCommonService getInstance() {
        return INSTANCE;
    }

    /**
     * 考勤项目过滤：项目类型、存储结果、生效日期
     */
    public QFilter getQFilter(List<String> itemTypes, Date bsed) {
        QFilter filter = AttItemFilterHelper.itemtypeQFilter(itemTypes.toArray(new String[0]));
        filter.and(AttItemFilterHelper.issaveQFilter(true));
        filter.and(new QFilter("firstbsed", "<=", bsed));
        return filter;
    }

    /**
     * 结果考勤项目过滤：日明细取明细项目，期间取明细汇总项目
     */
    public QFilter getQFilter(boolean isPeriod, Date bsed) {
        AttItemItemType type = isPeriod ? AttItemItemType.DETAIL_SUM_ITEM : AttItemItemType.DETAIL_ITEM;
        return getQFilter(Collections.singletonList(type.type), bsed);
    }

    /**
     * 条件考勤项目过滤：日明细取明细和明细汇总项目，期间取明细汇总项目
     */
    public QFilter getQFilterOfCond(boolean isPeriod, Date bsed) {
        List<String> types = isPeriod ? Collections.singletonList(AttItemItemType.DETAIL_SUM_ITEM.type)
                : Lists.newArrayList(AttItemItemType.DETAIL_ITEM.type, AttItemItemType.DETAIL_SUM_ITEM.type);
        return getQFilter(types, bsed);
    }
}
