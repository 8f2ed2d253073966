/*
 * Drives an edit form whose qualification conditions come either from an attendance-item entry
 * (condsubentryentity) or from a variable rule control (varcondsubentryentity plus the
 * conditionfilterlap control), chosen by two mutually exclusive checkboxes. On binding it restores
 * the checkboxes, required-field flags, the editable copies of the limit values and the rule
 * control's JSON. Before save-type operations it copies the editable values back to the stored
 * fields and validates the entries, the condition JSON with its T-name expression, and the item
 * start dates. After saving it drops the unused entry and rebuilds the readable result text
 * through setResult. The page-cache keys IS_SYN and need_del carry state between these events.
 */
package kd.wtc.wtp.formplugin.web.quota.qulification;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.SaveAndNew;
import kd.bos.ext.hr.ruleengine.infos.ConditionExpressInfo;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.business.personfilter.enums.RuleOperatorEnum;
import kd.wtc.wtbs.business.rulecontrol.RuleConditionService;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.wtp.constants.QtQualificationConstants;
import kd.wtc.wtp.business.ex.ExConditionFilterService;
import kd.wtc.wtp.business.ex.helper.ExKDStringHelper;
import kd.wtc.wtp.business.incrdecrrules.IncDecConfKDStringHelper;
import kd.wtc.wtp.business.quota.QTKDStringHelper;
import kd.wtc.wtp.constants.mobile.quota.QTQualificationInfo;
import kd.wtc.wtp.constants.quota.QTQualificationConstants;
import kd.wtc.wtp.enums.quota.QTLimitMethodEnum;
import kd.wtc.wtp.enums.quota.QTQualityTypeEnum;

/**
 * @Description 考勤资格编辑页面
 * <p>如果要获取已经选中的条件结果，需要调用 setResult 方法，否则是没有值的
 * </p>
 **/
public class QTQualificationEdit extends HRDataBaseEdit implements QTQualificationConstants, BeforeF7SelectListener {
    private static final String CHANG_BSED = "changBsed";
    private static final HRBaseServiceHelper ATTIEM_HELPER = new HRBaseServiceHelper("wtbd_attitem");
    private static final HRBaseServiceHelper VAR_CONTION_HELPER = new HRBaseServiceHelper("wtbd_qtvarcondition");
    /**
     * Bound to the rule-condition control conditionfilterlap; every use calls setView first so the
     * service acts on the current view.
     */
    private RuleConditionService ruleConditionService = RuleConditionService.getInstance("conditionfilterlap");
    /**
     * Read only in getStrOfSettingCondition, to look up a display name by id when a variable
     * condition has no display parameter.
     */
    private static final HRBaseServiceHelper sceneBaseHelper = new HRBaseServiceHelper("wtbd_scenefieldcfg");
    /**
     * Quoted forms are matched so that only JSON string values that are exactly and/or get padded,
     * never substrings of other values; see replaceConditionExpress.
     */
    private static final String AND_NO_SPACE = "\"and\"";
    private static final String AND_SPACE = "\" and \"";

    private static final String OR_NO_SPACE = "\"or\"";
    private static final String OR_SPACE = "\" or \"";

    @Override
    public void beforeBindData(EventObject eventObject) {
        // Binding runs in a fixed order: history-mode cleanup, then checkbox and required flags,
        // then the editable limit copies, then the rule control's content.
        DynamicObject dynamicObject = getModel().getDataEntity();
        // 获取历史中心操作的类型
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        String hisAction = (String) customParams.get("his_action");
        boolean isNewVersion = HRStringUtils.equals("open_insert_new_data_page", hisAction);
        boolean isCopyHis = HRStringUtils.equals("open_copy_his_data_page", hisAction);
        boolean isUpdateHis = HRStringUtils.equals("open_insert_data_page", hisAction);
        //列表上的复制
        boolean isCopy = customParams.get("iscopy") != null ? (((Boolean) customParams.get("iscopy")).booleanValue()) : false;
        OperationStatus opStatus = getView().getFormShowParameter().getStatus();
        // True for every status except ADDNEW; it collapses the basic-info panel and, below,
        // decides whether the editable limit fields are reloaded from the stored ones.
        boolean isNotAddNew = !OperationStatus.ADDNEW.equals(opStatus);
        // 基本信息 收起
        Container infoContainer = getView().getControl("fs_baseinfo");
        infoContainer.setCollapse(isNotAddNew);


        // 若新的生效时间开启新增版本，则清除掉约束条件的值
        if (isNewVersion) {
            IDataModel model = getModel();
            // beginInit/endInit wrap the deletions so clearing both entries does not raise change
            // events; updateView is then needed to show the empty grids.
            model.beginInit();
            model.deleteEntryData("condsubentryentity");
            model.deleteEntryData("varcondsubentryentity");
            model.endInit();
            getView().updateView("condsubentryentity");
            getView().updateView("varcondsubentryentity");

            // 考勤项目必录，条件结果必录
            setConditionMustInput(true);
            setReslutMustInput(true);
            return;
        }

        String qualityType = (String) getModel().getValue("qualitytypem");
        if (!HRStringUtils.isEmpty(qualityType)) {
            // qualitytypem holds the saved mode; setting both checkboxes from it keeps them
            // exclusive, e.g. ATTITEM gives attitemcheckbox true and varcheckbox false.
            boolean isAttItem = QTQualityTypeEnum.ATTITEM.getCode().equals(qualityType);
            getModel().setValue("attitemcheckbox", isAttItem);
            getModel().setValue("varcheckbox", !isAttItem);

            setConditionMustInput(isAttItem);
        } else {
            setConditionMustInput(true);
        }
        // 设置是否必录和动态签的值
        boolean isFixedValue = QTLimitMethodEnum.FIXED_VALE.getCode().equals(dynamicObject.getString("limitmethodm"));
        setReslutMustInput(isFixedValue);
        // The v fields are the editable pair and the m fields the stored pair; existing, copied or
        // history-edited records reload v from m, while a plain new record keeps v empty. Only the
        // field that matches the limit method is filled.
        if (isFixedValue && (isNotAddNew || isCopyHis || isCopy || isUpdateHis)) {
            getModel().setValue("limitquatityv", getModel().getValue("limitquatitym"));
        } else if (!isFixedValue && (isNotAddNew || isCopyHis || isCopy || isUpdateHis)) {
            getModel().setValue("limitprecentgv", getModel().getValue("limitprecentgm"));
        }

        boolean isVar = getModel().getDataEntity().getBoolean("varcheckbox");
        String conditionStr = getModel().getDataEntity().getString("conditionstr");
        if (isVar && !HRStringUtils.isEmpty(conditionStr)) {
            //规则控件是编辑，除了集团个人扩展属性改为自然人扩展属性
            Map<String, String> replaceMap = Maps.newHashMapWithExpectedSize(16);
            replaceMap.put("\"1630552211756952576\"", "\"CT_1308_S.hrpi_pernontsprop.entservicelen\"");
            replaceMap.put("\"1630552761034615808\"", "\"CT_1308_S.hrpi_pernontsprop.age\"");
            replaceMap.put("\"1630552491819020288\"", "\"CT_1308_S.hrpi_pernontsprop.servicelen\"");
            // The stored JSON is padded around and/or, then its brackets and localized connectors
            // are turned into ASCII tokens, before it is handed to the rule control.
            conditionStr = replaceConditionExpress(conditionStr);
            conditionStr = parseToCulCondition(conditionStr);
            ruleConditionService.setView(getView()).setReplaceText(replaceMap);
            ruleConditionService.setView(getView()).setValue(conditionStr);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Rebuilds resultm from the bound entry and conditionstr; without this call the result
        // description stays empty.
        setResult();
        // A locked history record puts the rule control in view state so its conditions cannot be
        // edited.
        String pageState = WTCHisService.isLock(getView()) ? "view" : "edit";
        ruleConditionService.setView(getView()).setPageState(pageState);
        // Clears the dirty flag that the setValue calls made during binding would otherwise leave,
        // so opening the form does not count as a change.
        getModel().setDataChanged(false);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        Object source = args.getSource();
        String operateKey = ((FormOperate) source).getOperateKey();
        //另存为按钮后，数据校验规则的key取传过来的key而不是另存为。不然明细的校验取消不掉。
        if (source instanceof SaveAndNew) {
            SaveAndNew opSource = (SaveAndNew) source;
            operateKey = opSource.getOriOperateKey();
        }
        String isSyn = getPageCache().get("IS_SYN");
        boolean isVar = getModel().getDataEntity().getBoolean("varcheckbox");
        // 历史操作按钮需要
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        String hisAction = (String) customParams.get("his_action");
        // Both history actions count as a history update; such saves skip the first-pass cancel
        // below and are checked as confirmchange.
        boolean isUpdateHis = HRStringUtils.equals("open_insert_data_page", hisAction) || HRStringUtils.equals("open_data_page", hisAction);
        switch (operateKey) {
            case "save":
            case "saveandnew":
            case "submit":
            case "submitandaudit":
                // 非实体的校验 isSyn为空，说明没有执行过变更操作  is_var 为true，需要处理
                if (isSyn == null && !isUpdateHis && !isVar) {
                    args.setCancel(true);
                }
                if (isUpdateHis) {
                    // There is no break after this case: save-type keys fall through into the
                    // confirmchange checks, carrying the changed key for a history update.
                    operateKey = "confirmchange";
                }
            case "confirmchange":
            case "confirmchangenoaudit":
                String controlType = isVar ? "varconditionlogic" : "conditionlogic";
                if (isVar) {
                    // In variable mode the rule control owns the condition, so its current JSON is
                    // copied into conditionstr before anything reads that field.
                    getModel().setValue("conditionstr", ruleConditionService.setView(getView()).getValue());
                }
                String conditionFilter = (String) getModel().getValue("conditionstr");
                if (!isVar && isSyn == null) {
                    QTQualificationCusEdit.sendGetDataEvent(getView(), operateKey, controlType);
                }
                // 条件逻辑为空，则不允许保存
                if (HRStringUtils.isEmpty(conditionFilter)) {
                    args.setCancel(true);
                    return;
                }

                // 若已经取消了校验，则不再执行明细的校验
                if (args.isCancel()) {
                    return;
                }

                // Clearing IS_SYN makes the next save in attendance-item mode go through the
                // first-pass cancel again.
                getPageCache().put("IS_SYN", null);

                // 给汇总字段赋值
                BigDecimal value = (BigDecimal) getModel().getValue("limitquatityv");
                value = value != null ? value : BigDecimal.ZERO;
                getModel().setValue("limitquatitym", value);

                BigDecimal percentValue = (BigDecimal) getModel().getValue("limitprecentgv");
                percentValue = percentValue != null ? percentValue : BigDecimal.ZERO;
                getModel().setValue("limitprecentgm", percentValue);

                boolean validEntry = isValidEntry(getView());
                if (!validEntry) {
                    args.setCancel(true);
                    return;
                }
                // 条件限定的类型
                String qualityValue = isVar ? QTQualityTypeEnum.CONDITION.getCode() : QTQualityTypeEnum.ATTITEM.getCode();
                getModel().setValue("qualitytypem", qualityValue);
                boolean validCondition = isValidCondition(getView(), conditionFilter, isVar);
                if (!validCondition) {
                    args.setCancel(true);
                    return;
                }
                // 校验明细中考勤项目的最早生效时间
                DynamicObjectCollection dynamicObjectCollection = getModel().getEntryEntity("condsubentryentity");
                List<String> indexs = new ArrayList<>(dynamicObjectCollection.size());
                Date bsed = getModel().getDataEntity().getDate("bsed");
                boolean hasLateItem = false;
                // Collects 1-based numbers of rows whose item first became effective after the
                // record's bsed, or every row that has an item when bsed is empty; e.g. rows 2 and
                // 4 give "2" and "4" joined by the common symbol.
                for (int index = 0; index < dynamicObjectCollection.size(); index++) {
                    DynamicObject attDy = dynamicObjectCollection.get(index).getDynamicObject("condattitem");
                    if (attDy != null) {
                        Date firstBsed = attDy.getDate("firstbsed");
                        // 生效时间必须大于最早生效时间
                        if (bsed == null || firstBsed.after(bsed)) {
                            int row = index + 1;
                            indexs.add(String.valueOf(row));
                            hasLateItem = true;
                        }
                    }
                }

                // Only attendance-item mode reports this; in variable mode the collected rows are
                // ignored because that entry is removed after the save.
                if (hasLateItem && !isVar) {
                    String rowNumbers = String.join(WTCSymbolMultiLanguageUtil.getCommonSymbol(), indexs);
                    String errorMsg = ResManager.loadKDString("\u8bf7\u6ce8\u610f\uff0c\u7b2c%s\u884c\u7684\u8003\u52e4\u9879\u76ee\u7684\u6700\u65e9\u751f\u6548\u65f6\u95f4\u5e94\u65e9\u4e8e\u201c\u751f\u6548\u65f6\u95f4\u201d\u3002", "QTQualificationEdit_4", "wtc-wtp-formplugin", rowNumbers);
                    args.setCancel(true);
                    getView().showErrorNotification(errorMsg);
                    return;
                }
                break;
            case "vardeleteentry":
            case "deleteentry":
                // Flags that a row delete is under way; afterDoOperation resets the flag after any
                // operation that gets past its newentry check.
                getPageCache().put("need_del", "need_del");
                break;
            default:
                break;
        }

    }

    /**
     * 校验明细中的考勤项目，关联及条件值和下面的filterCotion是否一致
     */
    private boolean isValidEntry(IFormView view) {
        // Variable mode is checked against the condition JSON, attendance-item mode against the
        // entry rows, and only the entry for the current mode is read.
        boolean isVar = (Boolean) getModel().getValue("varcheckbox");
        String entryType = isVar ? "varcondsubentryentity" : "condsubentryentity";
        boolean isValid = true;
        if (isVar) {
            String conditionFilter = (String) getModel().getValue("conditionstr");
            RuleConditionInfo ruleConditionInfo = JSON.parseObject(conditionFilter, RuleConditionInfo.class);
            List<ConditionInfo> conditionInfos = ruleConditionInfo.getConditionList();
            if (conditionInfos != null) {
                // Conditions without a parameter are dropped before the emptiness check, so a rule
                // holding only blank conditions fails as if it had none.
                conditionInfos = conditionInfos.stream().filter(conditionInfo -> conditionInfo.getParam() != null).collect(Collectors.toList());
            }
            if (WTCCollections.isEmpty(conditionInfos)) {
                view.showErrorNotification(QTKDStringHelper.qtQualificationEntity());
                isValid = false;
            }
            return isValid;
        }
        DynamicObjectCollection dynamicObjectCollection = getModel().getEntryEntity(entryType);
        if (CollectionUtils.isEmpty(dynamicObjectCollection)) {
            view.showErrorNotification(QTKDStringHelper.qtQualificationEntity());
            return false;
        }
        // Every row is checked and each bad row gets its own notification listing all its missing
        // fields, e.g. row 3 missing both relation and value yields one message naming both; the
        // result is false if any row failed.
        for (int index = 0; index < dynamicObjectCollection.size(); index++) {
            DynamicObject dynamicObject = dynamicObjectCollection.get(index);
            String msg = "";
            if (HRStringUtils.isEmpty(dynamicObject.getString("condattitem"))) {
                msg = QTKDStringHelper.qtQualificationCondattitem();
                isValid = false;
            }
            if (HRStringUtils.isEmpty(dynamicObject.getString("condrel"))) {
                msg = StringUtils.isEmpty(msg) ? QTKDStringHelper.qtQualificationCondrel() : msg + QTKDStringHelper.qtQualificationSpliStr() + QTKDStringHelper.qtQualificationCondrel();
                isValid = false;
            }
            if (dynamicObject.getBigDecimal("condvalue") == null) {
                msg = StringUtils.isEmpty(msg) ? QTKDStringHelper.qtQualificationCondVal() : msg + QTKDStringHelper.qtQualificationSpliStr() + QTKDStringHelper.qtQualificationCondVal();
                isValid = false;
            }
            if (StringUtils.isNotEmpty(msg)) {
                view.showErrorNotification(MessageFormat.format(QTKDStringHelper.qtQualificationIndex(), index + 1, msg));
            }
        }
        return isValid;
    }

    /**
     * 校验条件逻辑表达式是否合法
     */
    private boolean isValidCondition(IFormView view, String conditionFilter, boolean isVar) {
        if (HRStringUtils.isEmpty(conditionFilter)) {
            view.showTipNotification(QTKDStringHelper.qtQualificationEntity());
            return false;
        }
        RuleConditionInfo ruleConditionInfo = JSON.parseObject(conditionFilter, RuleConditionInfo.class);
        String logicStr = ruleConditionInfo.getConditionExpressStr();
        // The expression is normalized first so the regex and token checks below see only ASCII
        // brackets and the words and/or.
        String expressStr = parseToCulCondition(logicStr);

        List<ConditionExpressInfo> expressInfos = ruleConditionInfo.getConditionExpressList();

        // Attendance-item mode needs expression entries; variable mode may pass without them
        // because it is checked by RuleValidateUtil below.
        if (WTCCollections.isEmpty(expressInfos) && !isVar) {
            view.showTipNotification(ExKDStringHelper.expressTypeError());
            return false;
        }

        List<ConditionInfo> conditionInfos = ruleConditionInfo.getConditionList();
        // More than ten conditions are rejected before any expression parsing.
        if (conditionInfos.size() > 10) {
            view.showTipNotification(ExKDStringHelper.getMaxConditionNum());
            return false;
        }
        // 变量，在进行校验一次
        if (isVar) {
            // Variable mode also runs the full normalized JSON through
            // RuleValidateUtil.validCondition with true as its second argument, and shows all
            // returned messages joined by the common symbol.
            String conditionStr = parseToCulCondition(conditionFilter);
            RuleValidateInfo info = RuleValidateUtil.validCondition(conditionStr, true);
            if (!info.isSuccess()) {
                view.showTipNotification(String.join(WTCSymbolMultiLanguageUtil.getCommonSymbol(), info.getMsgList()));
                return false;
            }
        }

        // With spaces removed the expression must be T-names joined by and/or, each optionally
        // wrapped in brackets; e.g. "(T10 and T11) or T12" becomes "(T10andT11)orT12", which
        // matches.
        String pattern = "^\\(*T[0-9]+\\)*((and|or)\\(*T[0-9]+\\)*)*$";
        if (!Pattern.matches(pattern, expressStr. replaceAll(" ", ""))) {
            view.showTipNotification(ExKDStringHelper.expressTypeError());
            return false;
        }

        // The second check splits on single spaces, so each token must be a lone bracket, and, or,
        // or T plus digits that names a listed condition; any other token fails, e.g.
        // "( T10 and T11 ) or T12" passes, while "(T10" fails.
        String[] tokens = expressStr.split(" ");
        int leftBracket = 0;
        int rightBracket = 0;

        Set<String> expressNameSet = conditionInfos.stream().map(row ->
            row.getName()
        ).collect(Collectors.toSet());

        for (int i = 0; i < tokens.length; i++) {
            if (StringUtils.isEmpty(tokens[i])) {
                continue;
            }
            if ("(".equals(tokens[i])) {
                leftBracket++;
            } else if (")".equals(tokens[i])) {
                rightBracket++;
            } else if ("and".equals(tokens[i]) || "or".equals(tokens[i])) {
                //合法
            } else if (Pattern.matches("^T\\d+$", tokens[i])) {
                if (!expressNameSet.contains(tokens[i])) {
                    view.showTipNotification(ExKDStringHelper.expressTypeError());
                    return false;
                }
            } else {
                view.showTipNotification(ExKDStringHelper.expressTypeError());
                return false;
            }
        }

        // The regex cannot check balance, so the counted lone brackets must match: "( T10 and T11"
        // fails here.
        if (leftBracket != rightBracket) {
            view.showTipNotification(ExKDStringHelper.expressTypeError());
            return false;
        }

        return true;
    }

    /**
     * 特殊符号的替换
     *
     * @param condition 传入的条件
     */
    private static String parseToCulCondition(String condition) {
        // Full-width brackets become ASCII brackets and the localized or/and strings become the
        // words or/and; the helper strings are used as regex patterns by replaceAll.
        return condition.replaceAll("\uff08", "\\(")
                .replaceAll("\uff09", ")")
                .replaceAll(IncDecConfKDStringHelper.or(), "or")
                .replaceAll(IncDecConfKDStringHelper.and(), "and");
    }

    /**
     * 给条件表达式中的and/or两侧补空格
     *
     * @return 新的表达式
     */
    private static String replaceConditionExpress(String condition) {
        // Example: "operator":"and" becomes "operator":" and "; only values quoted exactly as and
        // or or are changed.
        return condition.replaceAll(AND_NO_SPACE, AND_SPACE).replaceAll(OR_NO_SPACE, OR_SPACE);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String opKey = afterDoOperationEventArgs.getOperateKey();

        // 生效日期没填时，新增行不做后续处理
        if ("newentry".equals(opKey) && !bsedIsNotEmpty()) {
            return;
        }
        // 更新后，重置需要删除行的标识
        getPageCache().put("need_del", null);
        switch (opKey) {
            case "save":
            case "saveandnew":
            case "submit":
            case "submitandaudit":
            case "confirmchange":
            case "confirmchangenoaudit":
                // 保存后，清除另一个变量的值
                boolean isVar = getModel().getDataEntity().getBoolean("varcheckbox");
                // After a save only the entry for the current mode is kept: variable mode empties
                // condsubentryentity, attendance-item mode empties varcondsubentryentity.
                String entryType = isVar ? "condsubentryentity" : "varcondsubentryentity";
                getModel().beginInit();
                getModel().deleteEntryData(entryType);
                getModel().endInit();
                getView().updateView(entryType);
                getView().updateView("conditionfilterlap");
                String pageState = WTCHisService.isLock(getView()) ? "view" : "edit";
                ruleConditionService.setView(getView()).setPageState(pageState);
                setResult();
                // 取消界面状态 防止多次保存
                getModel().setDataChanged(false);
                break;
            default:
                break;
        }
    }

    /**
     * 更新条件和其中的结果描述
     **/
    private void setResult() {
        // With neither checkbox set, entryType is the empty string and is still passed to
        // getEntryEntity; the null check below decides whether any result is built.
        boolean isVar = getModel().getDataEntity().getBoolean("varcheckbox");
        boolean isAtt = getModel().getDataEntity().getBoolean("attitemcheckbox");
        String entryType = isVar ? "varcondsubentryentity" : (isAtt ? "condsubentryentity" : "");
        DynamicObjectCollection dynamicObjectCollection = getModel().getEntryEntity(entryType);
        String conditionStr = getModel().getDataEntity().getString("conditionstr");
        if (dynamicObjectCollection != null && !HRStringUtils.isEmpty(conditionStr)) {
            RuleConditionInfo ruleConditionInfo = JSON.parseObject(conditionStr, RuleConditionInfo.class);
            // Entry rows and condition-list items are paired by position, so row i supplies the
            // display parameter of condition i in variable mode.
            for (int index = 0; index < dynamicObjectCollection.size(); index++) {
                DynamicObject dynamicObject = dynamicObjectCollection.get(index);
                ConditionInfo conditionInfo = ruleConditionInfo.getConditionList().get(index);
                if ("varcondsubentryentity".equals(entryType)) {
                    DynamicObject attitem = dynamicObject.getDynamicObject("varconditionm");
                    if (null != attitem) {
                        conditionInfo.setDisplayParam(attitem.getString("name"));
                    }
                }
            }
            String newConditionStr = JSON.toJSONString(ruleConditionInfo);
            DynamicObject dynamicObject = getModel().getDataEntity();
            if (!HRStringUtils.isEmpty(newConditionStr)) {
                QTQualificationInfo qualificationInfo = new QTQualificationInfo();
                // The data entity is loaded into QTQualificationInfo before getInspectRangDescV2
                // wraps the condition text built from the same rows into the result description.
                qualificationInfo.changToMobile(dynamicObject);
                String condStr = getStrOfSettingCondition(dynamicObjectCollection, newConditionStr, entryType);
                dynamicObject.set("resultm", qualificationInfo.getInspectRangDescV2(condStr));
                getView().updateView("resultm");
            }
        }
    }

    /**
     * 用于考勤资格的自定义选择，复用代码
     * 通过给定的规则条件，获得其展示的描述日志
     * 针对预定义下的条件，增加属性条件的特殊处理 因为根据数据{1630552761034615808: 年龄  1630552491819020288:司龄}
     *
     * @param conditions {"operator":"or","conditionList":[{"param":"CT_1308_S.hrpi_pernontsprop.age","value":"50","operators":"<"},
     * {"param":"CT_1308_S.hrpi_pernontsprop.entservicelen","value":"5","operators":"<","displayParam":"服务年限(月)"}],
     * "conditionExpressStr":"T1 or T2",
     * "conditionExpressList":[{"name":"T1","exp":"CT_1308_S.hrpi_pernontsprop.age < 50"},
     * {"name":"T2","exp":"CT_1308_S.hrpi_pernontsprop.entservicelen < 5"}]}
     */
    static String getStrOfSettingCondition(DynamicObjectCollection dynamicObjectCollection, String conditions, String entryType) {
        // Parses the condition JSON and builds a text in which each T-name of the expression is
        // replaced by a readable condition, and the connectors by localized words; no conditions,
        // or no descriptions, give the unlimited text.
        RuleConditionInfo accessDto = WTCSerializationUtils.fromJsonString(conditions, RuleConditionInfo.class);
        List<ConditionInfo> conditionList = accessDto.getConditionList();
        Map<Long, DynamicObject> itemDyMap = Maps.newHashMapWithExpectedSize(3);
        if (conditionList == null || conditionList.isEmpty()) {
            return ExConditionFilterService.getUnLimitStr();
        }
        // key -> name
        Map<String, String> map = Maps.newHashMapWithExpectedSize(conditionList.size());

        // Attendance-item rows pair with conditions by position and add the item's name and unit
        // to the description; any other entry type uses each condition's display parameter and no
        // unit.
        if ("condsubentryentity".equals(entryType)) {
            for (int index = 0; index < dynamicObjectCollection.size(); index++) {
                DynamicObject dynamicObject = dynamicObjectCollection.get(index);
                String paramName = "";
                String unit = "";
                DynamicObject attitem = dynamicObject.getDynamicObject("condattitem");
                if (null != attitem) {
                    paramName = attitem.getString("name");
                    AttitemUnitEnum attitemUnitEnum = AttitemUnitEnum.of(attitem.getString("unit"));
                    unit = attitemUnitEnum.getDescription();
                }
                ConditionInfo dto = conditionList.get(index);
                String desc = String.format(Locale.ROOT,
                    ResManager.loadKDString("\u3010%1$s\u3011%2$s\u201c%3$s\u201d%4$s", "QTQualificationEdit_01", "wtc-wtp-formplugin"), paramName, RuleOperatorEnum.getEnum(dto.getOperators()).getName(), dto.getDisplayValue(), unit);
                map.put(dto.getName(), desc);
            }
        } else {
            for (ConditionInfo dto : conditionList) {
                // A condition with no display parameter is looked up by id through fixed keys,
                // either an id string or a property path, both mapping to the same scene-field id;
                // itemDyMap keeps each queried record for the rest of the call.
                if (dto.getDisplayParam() == null) {
                    // 默认先设置自然人扩展属性-集团
                    Map<String, Long> itemMap = new HashMap<>();
                    itemMap.put("1630552211756952576", QtQualificationConstants.PD_3601_S);
                    itemMap.put("CT_1308_S.hrpi_pernontsprop.entservicelen", QtQualificationConstants.PD_3601_S);
                    itemMap.put("1630552761034615808", QtQualificationConstants.PD_3603_S);
                    itemMap.put("CT_1308_S.hrpi_pernontsprop.age", QtQualificationConstants.PD_3603_S);
                    itemMap.put("1630552491819020288", QtQualificationConstants.PD_3602_S);
                    itemMap.put("CT_1308_S.hrpi_pernontsprop.servicelen", QtQualificationConstants.PD_3602_S);
                    Long id = itemMap.get(dto.getParam());
                    if (id != null) {
                        if (itemDyMap.get(id) == null) {
                            QFilter qFilter = new QFilter("id", "=", id);
                            itemDyMap.put(id, sceneBaseHelper.queryOne("name", qFilter));
                        }
                        dto.setDisplayParam(itemDyMap.get(id).getLocaleString("name").getLocaleValue());
                    }
                }
                String desc;
                // Without a display value the description carries only the parameter and the
                // operator name, using the shorter message.
                if (dto.getDisplayValue() == null) {
                    desc = String.format(Locale.ROOT,
                        ResManager.loadKDString("\u3010%1$s\u3011%2$s%3$s", "QTQualificationEdit_02", "wtc-wtp-formplugin"), dto.getDisplayParam(), RuleOperatorEnum.getEnum(dto.getOperators()).getName(), "");
                } else {
                    desc = String.format(Locale.ROOT,
                        ResManager.loadKDString("\u3010%1$s\u3011%2$s\u201c%3$s\u201d%4$s", "QTQualificationEdit_01", "wtc-wtp-formplugin"), dto.getDisplayParam(), RuleOperatorEnum.getEnum(dto.getOperators()).getName(), dto.getDisplayValue(), "");
                }
                map.put(dto.getName(), desc);
            }
        }
        if (map.isEmpty()) {
            return ExConditionFilterService.getUnLimitStr();
        }

        // 这些属性是className-eng，而最终展示的是属性名-chn
        String conditionExpressStr = accessDto.getConditionExpressStr();
        String result = conditionExpressStr;
        // The connectors are replaced before the names, so with the example above "T1 or T2"
        // becomes T1, the localized or and T2, and then each T-name is replaced by its
        // description.
        result = result.replace("and", ExKDStringHelper.getAndStr());
        result = result.replace("or", ExKDStringHelper.getPerhapsStr());
        for (Map.Entry<String, String> entry : map.entrySet()) {
            result = result.replace(entry.getKey(), entry.getValue());
        }
        return result;
    }

    private boolean bsedIsNotEmpty() {
        // Used both as a check and a prompt: it shows a tip when bsed is empty and returns false,
        // letting callers stop their action.
        Date bsed = getModel().getDataEntity().getDate("bsed");
        if (bsed == null) {
            getView().showTipNotification(ResManager.loadKDString("\u8bf7\u6309\u8981\u6c42\u586b\u5199\u201c\u751f\u6548\u65e5\u671f\u201d\u3002", "QTQualificationEdit_0", "wtc-wtp-formplugin"));
            return false;
        }
        return true;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs pro) {
        String name = pro.getProperty().getName();
        ChangeData[] changeSet = pro.getChangeSet();
        ChangeData changeData = changeSet[0];
        // Setting one checkbox sets the other to the opposite value, and required flags follow the
        // attendance-item state, e.g. varcheckbox true gives attitemcheckbox false and variable
        // fields required.
        if (("varcheckbox".equals(name) || "attitemcheckbox".equals(name))) {
            boolean checked = (Boolean) getModel().getValue(name);
            String setValueFile = ("varcheckbox".equals(name)) ? "attitemcheckbox" : "varcheckbox";
            getModel().setValue(setValueFile, !checked);
            boolean isAttitem = ("attitemcheckbox".equals(name)) ? checked : !checked;
            setConditionMustInput(isAttitem);

        }
        // 条件限定方式变更
        if ("limitmethodm".equals(name)) {
            // Only one limit field is in use at a time: choosing a fixed value clears the
            // percentage, any other method clears the quantity.
            boolean isFixedValue = QTLimitMethodEnum.FIXED_VALE.getCode().equals(changeData.getNewValue());
            setReslutMustInput(isFixedValue);
            // 清空另一个属性的值
            if (isFixedValue) {
                getModel().setValue("limitprecentgv", null);
            } else {
                getModel().setValue("limitquatityv", null);
            }
        }
    }


    /**
     * 设置考勤项目是否必录
     */
    private void setConditionMustInput(boolean isAttitem) {
        // The two entries' fields are required in opposite states, so exactly one group of item,
        // relation and value controls is mandatory at a time.
        FieldEdit attControl = getView().getControl("condattitem");
        FieldEdit condreControl = getView().getControl("condrel");
        FieldEdit condValueControl = getView().getControl("condvalue");
        attControl.setMustInput(isAttitem);
        condreControl.setMustInput(isAttitem);
        condValueControl.setMustInput(isAttitem);
        getView().updateView("condsubentryentity");

        FieldEdit varControl = getView().getControl("varconditionm");
        FieldEdit varCondreControl = getView().getControl("varcondrel");
        FieldEdit varCondValueControl = getView().getControl("varcondvalue");
        varControl.setMustInput(!isAttitem);
        varCondreControl.setMustInput(!isAttitem);
        varCondValueControl.setMustInput(!isAttitem);
        getView().updateView("varcondsubentryentity");
    }

    /**
     * 设置动态值和固定的值是否必录
     *
     * @param isFixedValue true固定值  false动态值
     */
    private void setReslutMustInput(boolean isFixedValue) {
        // Required flags follow the limit method: fixed value needs limitquatityv and any other
        // method needs limitprecentgv.
        FieldEdit preControl = getView().getControl("limitprecentgv");
        FieldEdit quatityControl = getView().getControl("limitquatityv");
        preControl.setMustInput(!isFixedValue);
        quatityControl.setMustInput(isFixedValue);
        getView().updateView("limitprecentgv");
        getView().updateView("limitquatityv");
    }


    @Override
    public void registerListener(EventObject event) {
        BasedataEdit fieldEdit = getView().getControl("condattitem");
        // Batch fill is turned off on the item picker, and this form is registered so
        // beforeF7Select can filter it.
        fieldEdit.setF7BatchFill(false);
        fieldEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // 附加对考勤项目的过滤条件
        if ("condattitem".equals(beforeF7SelectEvent.getProperty().getName()) && !bsedIsNotEmpty()) {
            beforeF7SelectEvent.setCancel(true);
            return;
        }
        // 只能选择最早生效时间不晚于生效日期的数据
        Date bsed = (Date) getModel().getValue("bsed");
        // The picker lists only items whose firstbsed is on or before bsed, the same rule the save
        // check enforces on rows already entered.
        QFilter corQfliter = new QFilter("firstbsed", "<=", bsed);
        beforeF7SelectEvent.addCustomQFilter(corQfliter);
    }

}
