/*
 * List page for scene "2" formulas that tags every operation with that scene and, when opened in
 * history-version mode, sorts rows by bsed with the newest first.
 */
package kd.wtc.wtp.formplugin.web.formula;

import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.common.util.WTCStringUtils;

public class QtFormulaSettingList extends HRDataBaseList {
    /**
     * 设置操作的场景参数
     */
    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        final FormOperate operate = (FormOperate)args.getSource();
        // The scene variable is set before super so the operation and the handlers after it
        // receive "2".
        operate.getOption().setVariableValue("scene", "2");
        super.beforeDoOperation(args);
    }

    /**
     * 查看历史版本：按生效日期倒序展示
     */
    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        String option=(String)this.getView().getFormShowParameter().getCustomParam("option");
        // Any other option value, or none at all, keeps the ordering produced by super.setFilter.
        if(WTCStringUtils.equals("showhisversion",option)){
            event.setOrderBy("bsed desc");
        }
    }
}
