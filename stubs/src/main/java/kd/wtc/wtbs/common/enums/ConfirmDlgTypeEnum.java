// Stand-in for the attendance base app's buttons of its confirm dialog (wtbs_confirmdlg).
package kd.wtc.wtbs.common.enums;

public enum ConfirmDlgTypeEnum {
    OK_CANCEL
}
