/*
 * Constants of the exception configuration form.
 */
package kd.wtc.wtp.common.ex;

public interface ExConstants {

    /** 考勤周期过滤扩展接口的标识（接口实现的 interface） */
    Long VALUE_PERIODFILTER_INTERFACE = 1103L;

    /** 例外规则明细界面，也是新增明细的回调标识 */
    String EXCONFIGDETAIL = "wtp_exconfiguredetail";

    /** 编辑明细的回调标识，后接行号 */
    String EXCONFIGDETAIL_EDIT = "exconfigdetail_edit";

    /** 打卡内容子页面的回调标识，后接子页面序号 */
    String EXSHIFTSET_ACTION = "wtp_exshiftset_";

    /** 异常状况分录行的回调标识，后接行号 */
    String ABS_ENTRY_ACTION = "absentryentity_";

    /** 最大值超过一天（86400 秒）时存储的值 */
    int NO_MAX_VALUE = 86401;
}
