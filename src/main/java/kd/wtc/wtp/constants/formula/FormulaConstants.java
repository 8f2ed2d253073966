/*
 * Constants of the formula forms; their edit plug-ins implement this interface.
 */
package kd.wtc.wtp.constants.formula;

/**
 * 公式常量
 */
public interface FormulaConstants {

    /** 定额公式的预置结果项（考勤项目id） */
    Long PRESET_QT_RESULTITEM_ID = 2001L;
}
