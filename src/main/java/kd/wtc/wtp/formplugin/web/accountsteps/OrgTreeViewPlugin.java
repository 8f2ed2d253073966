/*
 * Runs the pop-up used to add or edit one phase of an attendance scheme: the user picks a phase
 * type, a name and steps from a list, and the result goes back to the parent as a PhaseVo. The
 * parent passes its context as custom parameters: event ("addphase" or "editphase"), position,
 * steps as a JSON StepVo array, otherphasenames, accounttype and phase-level flags. For editing,
 * beforeBindData and afterBindData restore the phase type, name and step selection. The OK click
 * runs returnData, which builds StepVo objects in selection order, fills phase fields, validates,
 * and only then returns the data and closes the form.
 */
package kd.wtc.wtp.formplugin.web.accountsteps;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.list.StandardF7FormPlugin;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.constants.account.AccountConstants;
import kd.wtc.wtp.formplugin.web.vo.PhaseVo;
import kd.wtc.wtp.formplugin.web.vo.StepVo;

/**
 * description: 考勤方案配置-阶段-步骤类插件
 */
public class OrgTreeViewPlugin extends StandardF7FormPlugin implements AccountConstants, BeforeF7SelectListener {

    /**
     * Reads wtp_accountsteps records, both for the steps selected now and for the steps the parent
     * passed in, so names and flags come from stored data.
     */
    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("wtp_accountsteps");

    private static final String KEY_OK = "btnok";

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        Button btn = this.getControl(KEY_OK);
        if (btn != null) {
            btn.addClickListener(this);
        }
        BasedataEdit phaseTypeEdit = this.getControl("phasetype");
        // Unlike the OK button, this control is not null-checked, so the form must contain a
        // phasetype field.
        phaseTypeEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        if(HRStringUtils.equals("phasetype", beforeF7SelectEvent.getProperty().getName())){
            Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
            String accountType = (String)customParams.get("accounttype");
            if (!HRStringUtils.isEmpty(accountType)) {
                // Substring match on the phase type's accounttype; for example accounttype "C"
                // offers every phase type whose accounttype contains C.
                QFilter filter = new QFilter("accounttype", "like", "%"+accountType+"%");
                beforeF7SelectEvent.addCustomQFilter(filter);
            }
        }
    }

    @Override
    public void beforeBindData(EventObject ob) {
        super.beforeBindData(ob);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String event = (String)customParams.get("event");
        if (HRStringUtils.equals(event, "editphase")) {
            // Only edit mode restores the phase type; the id is set before binding so the field is
            // shown filled.
            this.getModel().setValue("phasetype", customParams.get("phasetype.id"));
        }
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String event = (String)customParams.get("event");
        if (HRStringUtils.equals(event, "editphase")) {
            // The page cache holds "true" under the page id after the first restore, so later
            // binds of the same page keep the user's changes instead of reapplying the parent's
            // steps and name.
            String restoredFlag = this.getPageCache().get(this.getView().getPageId());
            if (!HRStringUtils.equals(restoredFlag, "true")){
                Object phaseName = customParams.get("phasenamelang");
                List<StepVo> steps = JSON.parseArray((String)customParams.get("steps"), StepVo.class);
                this.getModel().setValue("phasename", phaseName);
                BillList billlist = this.getControl("billlistap");
                ListSelectedRowCollection listSelectedRows = new ListSelectedRowCollection();
                for (StepVo stepVo : steps) {
                    ListSelectedRow listSelectedRow = new ListSelectedRow();
                    listSelectedRow.setPrimaryKeyValue(stepVo.getIdLong());
                    listSelectedRows.add(listSelectedRow);
                }
                // Selection is placed before the refresh so the reloaded list shows the existing
                // steps as checked.
                billlist.putSelectedRows(listSelectedRows);
                this.getPageCache().put(this.getView().getPageId(), "true");
                billlist.refreshData();
            }
        }
    }

    /**
     * Every button click is cancelled after handling; for OK, returnData itself returns the data
     * and closes the view when validation passes.
     */
    public void beforeClick(BeforeClickEvent evt) {
        if (evt.getSource() instanceof Button) {
            Button btn = (Button)evt.getSource();
            if (KEY_OK.equalsIgnoreCase(btn.getKey())) {
                returnData(evt);
            }
            evt.setCancel(true);
        }
    }

    private void returnData(BeforeClickEvent evt) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String event = (String)customParams.get("event");
        Integer position = (Integer)customParams.get("position");
        Boolean del = (Boolean)customParams.get("del");
        // A missing del or move flag from the parent is treated as TRUE.
        if (Objects.isNull(del)) {
            del = Boolean.TRUE;
        }
        OrmLocaleValue phaseName = (OrmLocaleValue)this.getModel().getValue("phasename");
        String phaseNumber = this.getModel().getDataEntity().getString("phasetype.number");
        Long phaseId = this.getModel().getDataEntity().getLong("phasetype.id");

        BillList billList = this.getControl("billlistap");
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        List<Long> selectedRowsIdList = new ArrayList<>(selectedRows.size());
        for (ListSelectedRow item : selectedRows) {
            selectedRowsIdList.add((Long) item.getPrimaryKeyValue());
        }

        QFilter qFilter = new QFilter("id", "in", selectedRowsIdList);
        // The loaded array is not relied on for order; the loop below walks selectedRowsIdList so
        // steps keep the order in which they were selected.
        DynamicObject[] dynamicObjectList = SERVICE_HELPER.loadDynamicObjectArray(new QFilter[]{qFilter});
        List<StepVo> steps = new ArrayList<>(dynamicObjectList.length);
        List<StepVo> stepList = JSON.parseArray((String) customParams.get("steps"), StepVo.class);

        Set<String> stepTypeSet = Sets.newHashSetWithExpectedSize(16);
        for (Long stepId : selectedRowsIdList) {
            DynamicObject dynamicObject = Arrays.asList(dynamicObjectList).stream()
                    .filter(ob -> ob.getLong("id") == stepId).findFirst().orElse(null);
            // A selected id with no stored record is silently left out of the phase.
            if (dynamicObject == null) {
                continue;
            }

            // 结果类型为时间对的步骤不能排在结果类型为项目值的步骤之后
            DynamicObject firstPrjValue = Arrays.asList(dynamicObjectList).stream()
                    .filter(ob -> HRStringUtils.equals(ob.getString("resulttype"), "0")).findFirst().orElse(null);
            String resultType = dynamicObject.getString("resulttype");
            if (firstPrjValue != null && HRStringUtils.equals(resultType, "1") && stepTypeSet.contains("0")) {
                getView().showErrorNotification(
                    String.format(ResManager.loadKDString("%1$s中%2$s结果类型为时间对，不能位于结果类型为项目值的步骤%3$s之后。", "OrgTreeViewPlugin_5", "wtc-wtp-formplugin"),
                    phaseName, dynamicObject.getString("name"), firstPrjValue.getString("name")));
                return;
            }

            // Step-level flags are resolved against the parent's step list, so edited phases keep
            // per-step settings.
            StepVo stepVo = builtStepVo(dynamicObject, stepList, event);
            steps.add(stepVo);
            stepTypeSet.add(resultType);
        }

        PhaseVo phaseVo = new PhaseVo();
        // phase holds the name as a plain string for validation; phaseNameLang carries the
        // multi-language value for the parent.
        String curPhaseName = this.getModel().getDataEntity().getString("phasename");
        phaseVo.setPhase(curPhaseName);
        phaseVo.setPhaseNameLang(phaseName);
        phaseVo.setPhasenumber(phaseNumber);
        phaseVo.setPhaseId(phaseId);
        phaseVo.setDel(del);
        Boolean move = (Boolean)customParams.get("move");
        if (Objects.isNull(move)) {
            move = Boolean.TRUE;
        }
        phaseVo.setMove(move);
        setPhaseHighProp(phaseVo, event, customParams);
        phaseVo.setSteps(steps);
        List<PhaseVo> phases = new ArrayList<>(1);
        phases.add(phaseVo);
        // TRUE means a check failed and its message is already shown; the parent gets nothing
        // back.
        Boolean validationFailed = validateData(evt, phaseVo);
        if (validationFailed) {
            return;
        }
        // The parent receives its own event and position back, plus a one-element list holding the
        // phase.
        Map<String, Object> response = new HashMap<>(16);
        response.put("event", event);
        response.put("position", position);
        response.put("data", phases);
        this.getView().returnDataToParent(response);
        this.getView().close();
    }

    /**
     * Copies the step fields from the stored record; the start date is formatted as yyyy-MM-dd
     * while the end date is passed as a Date. For "addphase", or for a step the parent did not
     * list, move and del default to TRUE and noReturnHandler to "1". Otherwise these three values
     * are taken over from the parent's entry for the same id.
     */
    private StepVo builtStepVo(DynamicObject dynamicObject, List<StepVo> stepList, String event) {
        StepVo stepVo = new StepVo();
        stepVo.setId(dynamicObject.getLong("id"));
        stepVo.setStep(dynamicObject.getString("name"));
        stepVo.setSyspreset(dynamicObject.getBoolean("issyspreset"));
        stepVo.setIndex(dynamicObject.getInt("index"));
        stepVo.setBitindex(dynamicObject.getInt("bitindex"));
        stepVo.setStartdate(HRDateTimeUtils.format(dynamicObject.getDate("bsed"),"yyyy-MM-dd"));
        stepVo.setEnddate(dynamicObject.getDate("bsled"));
        stepVo.setResulttype(dynamicObject.getString("resulttype"));
        // 动态公式相关字段
        stepVo.setCalrule(dynamicObject.getString("calrule"));

        StepVo parentStepVo = CollectionUtils.isEmpty(stepList) ? null : stepList.stream()
                .filter(ob -> ob.getIdLong() == dynamicObject.getLong("id")).findFirst().orElse(null);
        if (parentStepVo == null || HRStringUtils.equals(event, "addphase")) {
            stepVo.setMove(Boolean.TRUE);
            stepVo.setDel(Boolean.TRUE);
            stepVo.setNoReturnHandler("1");
        } else {
            stepVo.setMove(parentStepVo.getMove());
            stepVo.setDel(parentStepVo.getDel());
            stepVo.setNoReturnHandler(parentStepVo.getNoReturnHandler());
        }
        stepVo.setDesc(dynamicObject.getString("description"));
        return stepVo;
    }

    /**
     * A new phase gets default handling values ("1") and is editable; an edited phase takes
     * phaseresultdeal, noreturnhandler and edit unchanged from the parent.
     */
    private void setPhaseHighProp(PhaseVo phaseVo, String event, Map<String, Object> customParams) {
        if (HRStringUtils.equals(event, "addphase")) {
          phaseVo.setPhaseResultDeal("1");
          phaseVo.setNoReturnHandler("1");
          phaseVo.setEdit(Boolean.TRUE);
        } else {
          phaseVo.setPhaseResultDeal((String)customParams.get("phaseresultdeal"));
          phaseVo.setNoReturnHandler((String)customParams.get("noreturnhandler"));
          phaseVo.setEdit((Boolean)customParams.get("edit"));
        }
    }

    /**
     * Checks in order: phase type present, name present, name not used by another phase of the
     * scheme, at least one step, and no original step marked non-deletable left out. The first
     * failure cancels the click, shows a message and returns TRUE.
     */
    private Boolean validateData(BeforeClickEvent evt, PhaseVo phaseVo) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        List<StepVo> stepList = JSON.parseArray((String) customParams.get("steps"), StepVo.class);
        List<Long> orginSteps = CollectionUtils.isEmpty(stepList) ? Collections.emptyList() :
                stepList.stream().map(StepVo::getIdLong).collect(Collectors.toList());
        List<StepVo> steps = phaseVo.getSteps();
        String phase = phaseVo.getPhase();
        String phaseId = phaseVo.getPhaseId();
        // A phase type id of "0" is treated as no phase type chosen.
        if (HRStringUtils.isEmpty(phaseId) || HRStringUtils.equals("0", phaseId)) {
            evt.setCancel(true);
            getView().showErrorNotification(ResManager.loadKDString("“阶段类型”不能为空。", "OrgTreeViewPlugin_6", "wtc-wtp-formplugin"));
            return Boolean.TRUE;
        }
        // 阶段名称不能为空，且需与方案中其他阶段名称不重复
        if (HRStringUtils.isEmpty(phase)) {
            evt.setCancel(true);
            getView().showErrorNotification(ResManager.loadKDString("阶段名称不能为空。", "OrgTreeViewPlugin_1", "wtc-wtp-formplugin"));
            return Boolean.TRUE;
        }

        List<String> otherPhaseNames = (List<String>) customParams.get("otherphasenames");
        // Names are compared as exact strings against the list supplied by the parent.
        if (!CollectionUtils.isEmpty(otherPhaseNames) && otherPhaseNames.contains(phase)) {
            evt.setCancel(true);
            getView().showErrorNotification(ResManager.loadKDString("阶段与方案中其他阶段名称重复，请调整后重试。", "OrgTreeViewPlugin_2", "wtc-wtp-formplugin"));
            return Boolean.TRUE;
        }

        if (CollectionUtils.isEmpty(steps)) {
            evt.setCancel(true);
            getView().showErrorNotification(ResManager.loadKDString("至少选择一条数据。", "OrgTreeViewPlugin_3", "wtc-wtp-formplugin"));
            return Boolean.TRUE;
        } else {
            List<Long> newStepIds = steps.stream().map(StepVo::getIdLong).collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(orginSteps)) {
                // Original steps are reloaded so only steps that still exist are checked, and the
                // message shows the stored name.
                QFilter qFilter = new QFilter("id", "in", orginSteps);
                DynamicObject[] dynamicObjectList = SERVICE_HELPER.loadDynamicObjectArray(new QFilter[]{qFilter});
                for (DynamicObject dynamicObject : dynamicObjectList) {
                    StepVo stepVo = stepList.stream().filter(ob -> ob.getIdLong() == dynamicObject.getLong("id")).findFirst().orElse(null);
                    // 原有步骤不可删除，却不在新选择的步骤里时，提示不可删除
                    if (stepVo != null && !stepVo.getDel() && !newStepIds.contains(dynamicObject.getLong("id"))) {
                        evt.setCancel(true);
                        getView().showErrorNotification(ResManager.loadKDString("步骤: %s,不可删除", "OrgTreeViewPlugin_4", "wtc-wtp-formplugin", dynamicObject.getString("name")));
                        return Boolean.TRUE;
                    }
                }
            }
        }
        return Boolean.FALSE;
    }
}
