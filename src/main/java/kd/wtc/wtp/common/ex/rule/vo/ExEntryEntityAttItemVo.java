/*
 * The range of durations (in seconds) one conversion row of an exception rule takes for an attendance item.
 */
package kd.wtc.wtp.common.ex.rule.vo;

import java.math.BigDecimal;

public class ExEntryEntityAttItemVo {

    private final int row;
    private final BigDecimal lower;
    /** null: no maximum */
    private final BigDecimal upper;

    public ExEntryEntityAttItemVo(int row, BigDecimal lower, BigDecimal upper) {
        this.row = row;
        this.lower = lower;
        this.upper = upper;
    }

    public int getRow() {
        return row;
    }

    /** 两个区间是否有交叉（最大值不含） */
    public boolean overlaps(ExEntryEntityAttItemVo other) {
        return below(lower, other.upper) && below(other.lower, upper);
    }

    private static boolean below(BigDecimal lower, BigDecimal upper) {
        return upper == null || lower.compareTo(upper) < 0;
    }
}
