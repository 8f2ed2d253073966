/*
 * Filters the account step list according to grayscale switches: records whose boid is in
 * ELASTIC_SET are hidden while elasticity is off, and records with calrule "1" are hidden for each
 * account type whose formula switch is off.
 */
package kd.wtc.wtp.formplugin.web.accountsteps;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.common.util.WTCGrayscaleUtils;

/**
 * description: 按灰度开关过滤被屏蔽的数据
 */
public class AccountStepsIsBlackList extends HRDataBaseList {

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        if (!WTCGrayscaleUtils.isElastictityOpen()){
            setFilterEvent.addCustomQFilter(new QFilter("boid","not in",WTCGrayscaleUtils.ELASTIC_SET));
        }
        // 公式开关都关闭时隐藏所有公式计算数据，只要有一个开关打开就要展示相关数据
        boolean tieFormulaOpen = WTCGrayscaleUtils.isFormulaOpen();
        boolean qtFormulaOpen = WTCGrayscaleUtils.isQTFormulaOpen();
        // Example: with the tie switch off and the QT switch on, a calrule "1" record stays only
        // if its accounttype contains no A; with both switches off, every calrule "1" record is
        // hidden.
        if (!tieFormulaOpen && !qtFormulaOpen) {
            setFilterEvent.addCustomQFilter(new QFilter("calrule", "!=", "1"));
        }else if (!tieFormulaOpen){
            setFilterEvent.addCustomQFilter(new QFilter("accounttype", "not like", "%A%")
                    .or("calrule", "!=", "1"));
        }else if (!qtFormulaOpen){
            setFilterEvent.addCustomQFilter(new QFilter("accounttype", "not like", "%C%")
                    .or("calrule", "!=", "1"));
        }
    }
}
