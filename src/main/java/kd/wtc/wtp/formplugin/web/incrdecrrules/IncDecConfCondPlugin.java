/*
 * Drives the dialog in which one increase/decrease rule condition is edited: it loads values
 * passed in by the parent form, switches panels and mandatory flags, narrows the item lookups,
 * validates on confirm and hands the result back. beforeBindData reads the custom parameters
 * (createorg, triggertype, isAdd, seriallimit and the load_* payloads) and fills the model.
 * propertyChanged keeps panels and derived fields consistent as the user edits, and beforeF7Select
 * filters lookups by the parent's bsed date and by items already used on this form. Confirm is
 * first cancelled to run an IS_SYN handshake through IncDecConfCondCusPlugin, then checked by
 * beforeDoOperationOfSure and checkSure; afterDoOperation then returns the map from returnData to
 * the parent and closes. Trigger type "D" takes its own path throughout: no serial limit panels,
 * no reset relation, and result values kept in priodresultvalue.
 */
package kd.wtc.wtp.formplugin.web.incrdecrrules;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.common.enums.WTCCommonMessages;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.ArrayUtils;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.formplugin.util.WTCFormUtils;
import kd.wtc.wtbs.wtbd.common.attitem.AttItemItemType;
import kd.wtc.wtbs.wtp.constants.incdec.IncDecConfigConstants;
import kd.wtc.wtp.business.incrdecrrules.IncDecConfCommonService;
import kd.wtc.wtp.business.incrdecrrules.IncDecConfCondService;
import kd.wtc.wtp.business.incrdecrrules.IncDecConfKDStringHelper;

/**
 * 增减规则条件配置
 */
public class IncDecConfCondPlugin extends HRDynamicFormBasePlugin implements IncDecConfigConstants, BeforeF7SelectListener {

    /**
     * Fields checkSure requires when the serial limit is on and the trigger item option is ticked;
     * propertyChanged also uses this list to hide a field's required tip once it gets a value.
     */
    private static final String[] IS_TRIGGER_ITEM_EMPTY_FIELDS = {"curattitem", "indecrrel", "indecrvalue", "triggercomp", "triggerval", "triggeritem",
            "triggersign", "triggerresult"};
    /**
     * Smaller required set that checkSure uses when the serial limit is on but the trigger item
     * option is off; it is the first three entries of the list above.
     */
    private static final String[] IS_NOT_TRIGGER_ITEM_EMPTY_FIELDS = {"curattitem", "indecrrel", "indecrvalue"};
    /**
     * Shared service instances: COMMON_SERVICE supplies the lookup filters, and COND_SERVICE
     * supplies condition validation and display text.
     */
    private final IncDecConfCommonService COMMON_SERVICE = IncDecConfCommonService.getInstance();
    private final IncDecConfCondService COND_SERVICE = IncDecConfCondService.getInstance();
    /**
     * BUTTON_SURE is both the confirm control key and the operation key checked in
     * beforeDoOperation and afterDoOperation.
     */
    private static final String BUTTON_CLOSE = "close";
    private static final String BUTTON_CANCEL = "cancel";
    private static final String BUTTON_SURE = "sure";
    /**
     * Container keys switched by trigger type and serial limit: PARENTFLEX shows only without a
     * serial limit or for type D, the serial and trigger panels only with a limit.
     */
    private static final String CONDFLEX = "condflex";
    private static final String PARENTFLEX = "parentflex";
    private static final String SERIALLIMITPANEL = "seriallimitpanelap";
    private static final String TRIGGERPANEL = "triggerpanel";
    private static final String ISTRIGGERITEM = "istriggeritem";
    private static final String ISTRIGGERITEMPANEL = "istriggeritempanelap";

    /**
     * Copies the creating org, applies the parent's lock state, loads saved values when editing,
     * and picks the panels for the trigger type before data is bound.
     */
    @Override
    public void beforeBindData(EventObject ee) {
        super.beforeBindData(ee);

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();

        String createOrg = (String) formShowParameter.getCustomParam("createorg");

        if (HRStringUtils.isNotEmpty(createOrg)) {
            // createorg arrives as a string and is parsed to a long id, so a non-numeric value
            // would throw NumberFormatException here.
            this.getModel().setValue("createorg", Long.parseLong(createOrg));
        }
        boolean lock = false;
        // Without a parent view the form is treated as unlocked.
        if (getView().getParentView() != null) {
            lock = WTCHisService.isLock(getView().getParentView());
        }

        // A locked record shows only the close button; cancel, confirm and the two advanced bar
        // items are hidden, so there is no confirm button to press.
        this.getView().setVisible(lock, BUTTON_CLOSE);
        this.getView().setVisible(!lock, BUTTON_CANCEL, BUTTON_SURE, "advconbaritemap", "advconbaritemap1");

        String triggerType = (String) formShowParameter.getCustomParam("triggertype");
        this.getModel().setValue("triggertype", triggerType);
        Boolean isAdd = (Boolean) formShowParameter.getCustomParam("isAdd");
        boolean isPriod = WTCStringUtils.equals("D", triggerType);
        // Saved values are loaded only when isAdd is explicitly false; a missing flag (null) or
        // true leaves the form as a new condition.
        if (isAdd != null && !isAdd) {
            setValue(isPriod);
        }
        // Trigger type D never uses a serial limit: its panels and the condition flex are hidden
        // and only the parent flex shows, whatever seriallimit was passed.
        if (HRStringUtils.equals("D", triggerType)) {
            this.getView().setVisible(Boolean.FALSE, CONDFLEX, TRIGGERPANEL, SERIALLIMITPANEL, ISTRIGGERITEMPANEL);
            this.getView().setVisible(Boolean.TRUE, PARENTFLEX);
        } else {
            Boolean serialLimitCus = (Boolean) formShowParameter.getCustomParam("seriallimit");
            // A missing seriallimit parameter counts as false.
            boolean serialLimit = serialLimitCus != null && serialLimitCus;
            serialLimitShow(serialLimit);
            // The trigger item panel matters only under a serial limit, so its visibility is
            // resolved only then, from the istriggeritem value loaded above.
            if (serialLimit) {
                isTriggerItemShow();
            }
        }
        // Runs for both new and loaded forms, so the relation options and the visible result value
        // column always match the trigger type.
        initResultRelComboAndResValue(isPriod);
        // When locked, the condition entry fields are also disabled, on top of the hidden confirm
        // buttons.
        if (lock) {
            this.getView().setEnable(Boolean.FALSE, "condattitem", "condrel", "condvalue");
        }
    }

    /**
     * Builds the resultrel options: A and B always, and C only outside trigger type D. The two
     * result value columns hold the same value, and one is hidden: with isPriod true resultvalue
     * is hidden and priodresultvalue is used, otherwise the reverse.
     */
    private void initResultRelComboAndResValue(boolean isPriod) {
        List<ComboItem> comboItemList = new ArrayList<>(10);
        comboItemList.add(new ComboItem(ResManager.getLocaleString("增加", "IncDecConfCondPlugin_1", "wtc-wtp-formplugin"), "A"));
        comboItemList.add(new ComboItem(ResManager.getLocaleString("减少", "IncDecConfCondPlugin_2", "wtc-wtp-formplugin"), "B"));
        if (!isPriod) {
            comboItemList.add(new ComboItem(ResManager.getLocaleString("重置", "IncDecConfCondPlugin_3", "wtc-wtp-formplugin"), "C"));
        }
        ComboEdit comboEdit = this.getControl("resultrel");
        comboEdit.setComboItems(comboItemList);
        this.getView().setVisible(false, isPriod ? "resultvalue" : "priodresultvalue");
    }

    /**
     * Loads a saved condition from the custom parameters in three steps: condition rows from
     * load_cond_sub_view, the serial limit header fields, then the result rows. All writes happen
     * between beginInit and endInit, and setValueOfResult opens a second such bracket inside this
     * one.
     */
    private void setValue(boolean isPriod) {
        IDataModel model = this.getModel();
        model.beginInit();
        JSONArray jsonArray = (JSONArray) this.getView().getFormShowParameter().getCustomParam("load_cond_sub_view");
        if (jsonArray != null) {
            // Existing rows are deleted and exactly one row is created per JSON element, so JSON
            // index i fills entry row i.
            model.deleteEntryData("condsubentryentity");
            model.batchCreateNewEntryRow("condsubentryentity", jsonArray.size());
            for (int index = 0; index < jsonArray.size(); index++) {
                JSONObject jsonObject = jsonArray.getJSONObject(index);
                model.setValue("limitno", jsonObject.get("limitno"), index);
                model.setValue("condrel", jsonObject.get("condrel"), index);
                model.setValue("condvalue", jsonObject.get("condvalue"), index);
                JSONArray itemArr = jsonObject.getJSONArray("condattitem");
                // Only condattitem is nested; limitno, condrel and condvalue are copied as plain
                // values.
                setItem(itemArr, index, model);
            }
        }
        setValueOfSerialLimit(model);
        setValueOfResult(isPriod);
        // 结束启动事务--更新缓存
        model.endInit();
    }

    /**
     * Fills one row's multi-select condattitem from an array of objects that each hold a
     * fbasedataid object. The first element also supplies the row's datatype and unit, just as
     * propertyChangedOfConfItem reads the first selected item. An element without fbasedataid
     * leaves a null slot in idArr, and a null itemArr leaves the field untouched.
     */
    private void setItem(JSONArray itemArr, int index, IDataModel model) {
        if (itemArr != null) {
            Object[] idArr = new Object[itemArr.size()];
            for (int ii = 0; ii < itemArr.size(); ii++) {
                JSONObject each = itemArr.getJSONObject(ii);
                JSONObject fbasedataid = each.getJSONObject("fbasedataid");
                if (fbasedataid != null) {
                    if (ii == 0) {
                        model.setValue("datatype", fbasedataid.get("datatype"), index);
                        model.setValue("unit", fbasedataid.get("unit"), index);
                    }
                    idArr[ii] = fbasedataid.getLong("id");
                }
            }

            model.setValue("condattitem", idArr, index);
        }
    }

    /**
     * Copies the serial limit header fields from load_item_sub_view. Base data fields (curattitem,
     * battitem, triggeritem) arrive as objects and only their id is set; for triggeritem a missing
     * object sets null. Without the JSON object every field keeps its default.
     */
    private void setValueOfSerialLimit(IDataModel model) {
        JSONObject json = (JSONObject) this.getView().getFormShowParameter().getCustomParam("load_item_sub_view");
        if (json != null) {
            model.setValue("seriallimit", json.get("seriallimit"));
            model.setValue("serialperiod", json.getString("serialperiod"));
            model.setValue("shifttype", json.get("shifttype"));
            JSONObject curItem = json.getJSONObject("curattitem");
            if (curItem != null) {
                model.setValue("curattitem", curItem.get("id"));
            }
            model.setValue("daytype", json.get("daytype"));
            JSONObject bItem = json.getJSONObject("battitem");
            if (bItem != null) {
                model.setValue("battitem", bItem.get("id"));
            }
            model.setValue("indecrrel", json.get("indecrrel"));
            model.setValue("indecrvalue", json.get("indecrvalue"));
            model.setValue(ISTRIGGERITEM, json.get("istriggeritem"));
            model.setValue("triggercomp", json.get("triggercomp"));
            model.setValue("triggerval", json.get("triggerval"));
            model.setValue("triggeritem", Optional.ofNullable(json.getJSONObject("triggeritem")).map(item -> item.get("id"))
                    .orElse(null));
            model.setValue("triggersign", json.get("triggersign"));
            model.setValue("triggerresult", json.get("triggerresult"));
        }
    }

    /**
     * Rebuilds the result entry from load_result_sub_view. The saved resultvalue goes into
     * priodresultvalue for trigger type D and into resultvalue otherwise; getResult reverses this
     * mapping. A missing or empty array keeps the current rows, and each element is expected to
     * contain a resultitem object whose id is set.
     */
    private void setValueOfResult(boolean isPriod) {
        JSONArray resultArr = (JSONArray) this.getView().getFormShowParameter().getCustomParam("load_result_sub_view");
        if (resultArr != null && !resultArr.isEmpty()) {
            IDataModel model = this.getModel();
            model.beginInit();
            model.deleteEntryData("resultentryentity");
            model.batchCreateNewEntryRow("resultentryentity", resultArr.size());

            for (int index = 0; index < resultArr.size(); index++) {
                JSONObject jsonObject = resultArr.getJSONObject(index);
                JSONObject item = jsonObject.getJSONObject("resultitem");
                model.setValue("resultitem", item.get("id"), index);
                model.setValue("resultrel", jsonObject.get("resultrel"), index);
                model.setValue(isPriod ? "priodresultvalue" : "resultvalue", jsonObject.get("resultvalue"), index);
            }

            // 结束启动事务--更新缓存
            model.endInit();
            // Refreshes the grid so the rebuilt rows are displayed.
            this.getView().updateView("resultentryentity");
        }
    }

    /**
     * Switches between the serial limit layout and the plain layout. With the limit on, the serial
     * panels appear and the header fields become mandatory. With it off, those panels and the
     * trigger item panel are hidden, and every serial and trigger field loses its mandatory mark
     * so hidden fields cannot block input. seriallimit itself stays mandatory in both cases.
     */
    private void serialLimitShow(boolean serialLimit) {
        if (serialLimit) {
            this.getView().setVisible(Boolean.TRUE, SERIALLIMITPANEL, TRIGGERPANEL);
            this.getView().setVisible(Boolean.FALSE, PARENTFLEX);
            setFieldsMustInput(true, "seriallimit", "shifttype", "daytype", "serialperiod", "curattitem", "indecrrel", "indecrvalue");
        } else {
            this.getView().setVisible(Boolean.TRUE, PARENTFLEX);
            this.getView().setVisible(Boolean.FALSE, SERIALLIMITPANEL, TRIGGERPANEL, ISTRIGGERITEMPANEL);
            setFieldsMustInput(true, "seriallimit");
            setFieldsMustInput(false, "shifttype", "daytype", "serialperiod", "curattitem", "indecrrel", "indecrvalue", "triggercomp", "triggerval",
                    "triggeritem", "triggersign", "triggerresult");
        }
    }

    /**
     * Shows the trigger item panel and makes its five fields mandatory only when istriggeritem is
     * ticked. When it is unticked, each trigger field is reset inside an init bracket to its
     * metadata default (a FieldProp's default value, or null for any other property), and the
     * panel is refreshed so old trigger settings are cleared.
     */
    private void isTriggerItemShow() {
        IDataModel model = this.getModel();
        boolean isTriggerItem = model.getDataEntity().getBoolean(ISTRIGGERITEM);
        this.getView().setVisible(isTriggerItem, ISTRIGGERITEMPANEL);
        setFieldsMustInput(isTriggerItem, "triggercomp", "triggerval", "triggeritem", "triggersign", "triggerresult");
        if (!isTriggerItem) {
            Map<String, IDataEntityProperty> fields = model.getDataEntityType().getFields();
            model.beginInit();
            Stream.of("triggercomp", "triggerval", "triggeritem", "triggersign", "triggerresult")
                    .forEach(key -> {
                        IDataEntityProperty prop = fields.get(key);
                        Object defaultVal = prop instanceof FieldProp ? ((FieldProp) prop).getDefValue() : null;
                        model.setValue(key, defaultVal);
                    });
            model.endInit();
            this.getView().updateView(ISTRIGGERITEMPANEL);
        }
    }

    /**
     * Each control is cast to FieldEdit, so every name passed must be the key of an edit field on
     * this form.
     */
    private void setFieldsMustInput(boolean mustInput, String... fieldNames) {
        for (String fieldName : fieldNames) {
            ((FieldEdit) this.getControl(fieldName)).setMustInput(mustInput);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs ee) {
        super.propertyChanged(ee);
        String key = ee.getProperty().getName();
        if (HRStringUtils.equals("seriallimit", key)) {
            boolean serialLimit = getModel().getDataEntity().getBoolean("seriallimit");
            if (serialLimit) {
                // Turning the serial limit on discards the result rows, because under a serial
                // limit returnData takes the result from the header fields rather than from the
                // result entry. Turning it off keeps the header values.
                this.getModel().deleteEntryData("resultentryentity");
                this.getView().updateView("resultentryentity");
            }
            serialLimitShow(serialLimit);
            if (serialLimit) {
                isTriggerItemShow();
            }
        } else if (HRStringUtils.equals("condattitem", key)) {
            propertyChangedOfConfItem();
        } else if (HRStringUtils.equals("curattitem", key)) {
            // battitem always mirrors the chosen curattitem and is never edited separately here.
            this.getModel().setValue("battitem", this.getModel().getValue("curattitem"));
        } else if (HRStringUtils.equals(ISTRIGGERITEM, key)) {
            isTriggerItemShow();
        } else if (Arrays.asList(IS_TRIGGER_ITEM_EMPTY_FIELDS).contains(key) && this.getModel().getValue(key) != null) {
            WTCFormUtils.hideFieldTips(this.getView(), new String[]{key});
        }
    }


    /**
     * Checks the current condition row after its condattitem changes. More than five items, or
     * items with different units, only show an error here: the selection is kept, and checkSure
     * rejects it on confirm. The row's datatype and unit are then taken from the first selected
     * item.
     */
    private void propertyChangedOfConfItem() {
        DynamicObjectCollection entryEntity = getModel().getEntryEntity("condsubentryentity");
        if (entryEntity == null || entryEntity.isEmpty()) {
            return;
        }
        // The change is taken to be on the focused row; that index addresses both the collection
        // and the setValue calls below.
        int row = getModel().getEntryCurrentRowIndex("condsubentryentity");
        DynamicObject each = entryEntity.get(row);
        DynamicObjectCollection item = each.getDynamicObjectCollection("condattitem");
        if (item == null || item.isEmpty()) {
            return;
        }
        if (item.size() > 5) {
            // 每条规则条件最多只能选择{5}个考勤项目字段
            this.getView().showErrorNotification(IncDecConfKDStringHelper.maxItem());
        }
        // Units are compared as a set: two items both with unit U give size 1 and pass silently,
        // while U and V give size 2 and the error.
        Set<String> units = item.stream()
                .map(dd -> dd.getString("fbasedataid.unit"))
                .collect(Collectors.toSet());
        if (units.size() > 1) {
            this.getView().showErrorNotification(IncDecConfKDStringHelper.sameUnit());
        }
        getModel().setValue("datatype", item.get(0).get("fbasedataid.datatype"), row);
        getModel().setValue("unit", item.get(0).get("fbasedataid.unit"), row);
    }

    /**
     * Registers this plugin as lookup listener for curattitem, condattitem, triggeritem and
     * resultitem, and as click listener of the confirm button. Unlike the others, triggeritem is
     * cast and used without a null check, so that control must exist on the form.
     */
    @Override
    public void registerListener(EventObject eventobject) {
        super.registerListener(eventobject);
        //所属考勤项目 curattitem
        BasedataEdit attItem = this.getView().getControl("curattitem");
        if (attItem != null) {
            attItem.addBeforeF7SelectListener(this);
        }
        //连续增减类别条件字段 condattitem
        MulBasedataEdit mulBasedataEdit = this.getView().getControl("condattitem");
        if (mulBasedataEdit != null) {
            mulBasedataEdit.addBeforeF7SelectListener(this);
        }
        Button button = this.getView().getControl(BUTTON_SURE);
        if (button != null) {
            button.addClickListener(this);
        }

        ((BasedataEdit) this.getControl("triggeritem")).addBeforeF7SelectListener(this);

        //结果考勤项目 resultitem
        BasedataEdit resultItem = this.getView().getControl("resultitem");
        if (resultItem != null) {
            resultItem.addBeforeF7SelectListener(this);
        }
    }

    /**
     * Narrows the item lookups. Every filter depends on the bsed date of the parent form's model,
     * so the lookup is cancelled when there is no parent or no date. The three item roles exclude
     * each other: curattitem hides items used in any condition row and the trigger item,
     * condattitem hides curattitem and triggeritem, and triggeritem hides condition items and
     * curattitem.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        IFormView parentView = this.getView().getParentView();
        if (parentView == null) {
            beforeF7SelectEvent.setCancel(true);
            return;
        }
        Date beSd = (Date) parentView.getModel().getValue("bsed");
        if (beSd == null) {
            beforeF7SelectEvent.setCancel(true);
            return;
        }
        String key = ((BasedataEdit) beforeF7SelectEvent.getSource()).getKey();
        DynamicObject dataEntity = getModel().getDataEntity(true);
        if (HRStringUtils.equals("curattitem", key)) {
            // The current item may only be a detail item, filtered by the service for bsed.
            beforeF7SelectEvent.addCustomQFilter(COMMON_SERVICE
                    .getQFilter(Collections.singletonList(AttItemItemType.DETAIL_ITEM.type), beSd));
            List<Object> ignoreItems = dataEntity.getDynamicObjectCollection("condsubentryentity")
                    .stream()
                    .flatMap(entry -> entry.getDynamicObjectCollection("condattitem").stream())
                    .map(entry -> entry.getDynamicObject("fbasedataid"))
                    .filter(Objects::nonNull)
                    .map(DataEntityBase::getPkValue)
                    .collect(Collectors.toList());
            Optional.ofNullable(dataEntity.getDynamicObject("triggeritem")).map(DataEntityBase::getPkValue).ifPresent(ignoreItems::add);
            // A not-in filter is added only when something must be excluded, so an empty list
            // never reaches the query.
            if (CollectionUtils.isNotEmpty(ignoreItems)) {
                beforeF7SelectEvent.addCustomQFilter(new QFilter("id", "not in", ignoreItems));
            }
        } else if (HRStringUtils.equals("condattitem", key)) {
            String triggerType = (String) this.getModel().getValue("triggertype");
            boolean isProid = HRStringUtils.equals("D", triggerType);
            // The condition item filter depends on whether the trigger type is D.
            beforeF7SelectEvent.addCustomQFilter(COMMON_SERVICE
                    .getQFilterOfCond(isProid, beSd));
            List<Object> ignoreItems = Lists.newArrayList(dataEntity.getDynamicObject("curattitem"), dataEntity.getDynamicObject("triggeritem"))
                    .stream()
                    .filter(Objects::nonNull)
                    .map(DataEntityBase::getPkValue)
                    .collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(ignoreItems)) {
                beforeF7SelectEvent.addCustomQFilter(new QFilter("id", "not in", ignoreItems));
            }
        } else if (HRStringUtils.equals("triggeritem", key)) {
            // The trigger item may be either a detail item or a detail-sum item.
            beforeF7SelectEvent.addCustomQFilter(COMMON_SERVICE
                    .getQFilter(Lists.newArrayList(AttItemItemType.DETAIL_ITEM.type, AttItemItemType.DETAIL_SUM_ITEM.type), beSd));
            List<Object> ignoreItems = dataEntity.getDynamicObjectCollection("condsubentryentity")
                    .stream()
                    .flatMap(entry -> entry.getDynamicObjectCollection("condattitem").stream())
                    .map(entry -> entry.getDynamicObject("fbasedataid"))
                    .filter(Objects::nonNull)
                    .map(DataEntityBase::getPkValue)
                    .collect(Collectors.toList());
            Optional.ofNullable(dataEntity.getDynamicObject("curattitem")).map(DataEntityBase::getPkValue).ifPresent(ignoreItems::add);
            if (CollectionUtils.isNotEmpty(ignoreItems)) {
                beforeF7SelectEvent.addCustomQFilter(new QFilter("id", "not in", ignoreItems));
            }
        } else if (WTCStringUtils.equals("resultitem", key)) {
            String triggerType = (String) this.getView().getModel().getValue("triggertype");
            boolean isProid = WTCStringUtils.equals("D", triggerType);
            // Result items must also have started on or before bsed (firstbsed <= bsed), and no
            // items are excluded for this role.
            QFilter qFilter = IncDecConfCommonService.getInstance().getQFilter(isProid, beSd);
            qFilter.and(new QFilter("firstbsed", "<=", beSd));
            beforeF7SelectEvent.addCustomQFilter(qFilter);
        }
    }

    /**
     * Handles two operations. Confirm is validated before it proceeds. newentry is refused once
     * the condition entry has 10 rows, so with 10 rows the 11th add is cancelled with a tip.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        final Object source = args.getSource();
        final String operateKey = ((FormOperate) source).getOperateKey();
        if (HRStringUtils.equals(BUTTON_SURE, operateKey)) {
            beforeDoOperationOfSure(args);
        } else if (HRStringUtils.equals("newentry", operateKey)) {
            DynamicObjectCollection cond = getModel().getDataEntity(true)
                    .getDynamicObjectCollection("condsubentryentity");
            if (cond != null && cond.size() >= 10) {
                this.getView().showTipNotification(IncDecConfKDStringHelper.condMax());
                args.setCancel(true);
            }
        }
    }

    /**
     * Confirm runs in two passes. On the first, IS_SYN is absent from the page cache, so
     * sendGetDataEvent is fired for BUTTON_SURE and this operation is cancelled. Validation runs
     * only when IS_SYN holds a value, and that value is overwritten with null first, so every
     * later confirm repeats the handshake. The checks then stop at the first failure: COND_SERVICE
     * on rows and logic string, then checkSure.
     */
    private void beforeDoOperationOfSure(BeforeDoOperationEventArgs args) {
        String isSyn = this.getPageCache().get("IS_SYN");
        DynamicObject dataEntity = this.getModel().getDataEntity();
        if (isSyn == null) {
            IncDecConfCondCusPlugin.sendGetDataEvent(this.getView(), BUTTON_SURE);
            args.setCancel(true);
            return;
        }
        this.getPageCache().put("IS_SYN", null);
        DynamicObjectCollection limitCollect = this.getModel().getEntryEntity("condsubentryentity");
        boolean validCondition = COND_SERVICE.isValidCondition(this.getView(), limitCollect, dataEntity.getString("logicstr"));
        if (!validCondition) {
            args.setCancel(true);
            return;
        }
        if (!checkSure(dataEntity)) {
            args.setCancel(true);
        }
    }

    /**
     * After a successful confirm, builds the return map, passes it to the parent and closes this
     * form; nothing happens without a parent view or when the operation failed.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        IFormView parentView = this.getView().getParentView();
        if (parentView == null) {
            return;
        }
        final FormOperate source = (FormOperate) afterDoOperationEventArgs.getSource();
        final String operateKey = source.getOperateKey();
        if (HRStringUtils.equals(BUTTON_SURE, operateKey)) {
            final OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
            if (null != operationResult && operationResult.isSuccess()) {
                final DynamicObject dataEntity = getModel().getDataEntity();

                Map<String, Object> resultMap = returnData(dataEntity);
                this.getView().returnDataToParent(resultMap);
                this.getView().close();
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
    }

    /**
     * Builds the map the parent receives: conditionstr from condShow, logic type and string, the
     * raw condition rows and the trigger type. Trigger type D and rules without a serial limit add
     * result rows under resultdata, with resultstr built from the view. A serial limit adds the
     * listed header fields instead, with resultstr built from the data entity.
     */
    public Map<String, Object> returnData(DynamicObject dataEntity) {
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(16);
        DynamicObjectCollection limitCollect = dataEntity.getDynamicObjectCollection("condsubentryentity");
        resultMap.put("conditionstr", COND_SERVICE.condShow(limitCollect, dataEntity.getString("logicstr"),
                dataEntity.getString("logictype")));
        resultMap.put("logictype", dataEntity.get("logictype"));
        resultMap.put("logicstr", dataEntity.get("logicstr"));
        resultMap.put("conddata", limitCollect);
        String triggerType = dataEntity.getString("triggertype");
        resultMap.put("triggertype", triggerType);
        if (HRStringUtils.equals("D", triggerType)) {
            getResult(resultMap, true);
            resultMap.put("resultstr", COND_SERVICE.resultShow(this.getView()));
        } else {
            boolean serialLimit = dataEntity.getBoolean("seriallimit");
            resultMap.put("seriallimit", serialLimit);
            if (serialLimit) {
                Stream.of("serialperiod", "shifttype", "curattitem", "daytype", "battitem", "indecrrel",
                        "indecrvalue", "istriggeritem", "triggercomp", "triggerval", "triggeritem", "triggersign", "triggerresult")
                        .forEach(key -> resultMap.put(key, dataEntity.get(key)));
                resultMap.put("resultstr", COND_SERVICE.resultShow(dataEntity));
            } else {
                getResult(resultMap, false);
                resultMap.put("resultstr", COND_SERVICE.resultShow(this.getView()));
            }
        }
        // Applies on every path, including type D: with istriggeritem off, the five trigger keys
        // are put with their metadata defaults, and a key is skipped when the entity type has no
        // such property.
        boolean isTriggerItem = dataEntity.getBoolean(ISTRIGGERITEM);
        if (!isTriggerItem) {
            DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();
            Stream.of("triggercomp", "triggerval", "triggeritem", "triggersign", "triggerresult")
                    .forEach(key -> {
                        IDataEntityProperty prop = properties.get(key);
                        if (null != prop) {
                            Object defaultVal = prop instanceof FieldProp ? ((FieldProp) prop).getDefValue() : null;
                            resultMap.put(key, defaultVal);
                        }
                    });
        }

        return resultMap;
    }


    /**
     * Puts the result rows under resultdata. For trigger type D each row's priodresultvalue is
     * first copied into resultvalue, so the parent always reads resultvalue; this changes the rows
     * in the model itself. The rows are handed over in a new list.
     */
    private void getResult(Map<String, Object> resultMap, boolean isPriod) {
        DynamicObjectCollection resultEntries = getView().getModel().getEntryEntity("resultentryentity");
        if (WTCCollections.isNotEmpty(resultEntries) && isPriod) {
            for (DynamicObject result : resultEntries) {
                result.set("resultvalue", result.get("priodresultvalue"));
            }
        }
        resultMap.put("resultdata", new ArrayList<>(resultEntries));
    }

    /**
     * Validates the result entry and stops at the first problem, showing its message: no rows, a
     * row without resultitem or resultrel, a missing value, or a value outside [0, 9999999999.99].
     * Zero is allowed here: 0 passes, while -0.01 and 10000000000 fail. isPriod selects which
     * value column is read.
     */
    private boolean checkResult(boolean isPriod) {
        DynamicObjectCollection resultEntries = getView().getModel().getEntryEntity("resultentryentity");
        if (WTCCollections.isEmpty(resultEntries)) {
            this.getView().showErrorNotification(IncDecConfKDStringHelper.result());
            return false;
        }
        for (DynamicObject result : resultEntries) {
            DynamicObject item = result.getDynamicObject("resultitem");
            if (HRObjectUtils.isEmpty(item)) {
                getView().showErrorNotification(IncDecConfKDStringHelper.resultItem());
                return false;
            }
            String rel = result.getString("resultrel");
            if (HRStringUtils.isEmpty(rel)) {
                getView().showErrorNotification(IncDecConfKDStringHelper.indecRel());
                return false;
            }
            BigDecimal value = result.getBigDecimal(isPriod ? "priodresultvalue" : "resultvalue");
            if (value == null) {
                getView().showErrorNotification(IncDecConfKDStringHelper.value());
                return false;
            } else if (value.compareTo(BigDecimal.ZERO) < 0 || value.compareTo(new BigDecimal("9999999999.99")) > 0) {
                getView().showErrorNotification(IncDecConfKDStringHelper.incValue());
                return false;
            }

        }
        return true;
    }


    /**
     * Final confirm checks. Every condition row needs items, a relation and a value, at most five
     * items and a single unit. Then trigger type D checks the result entry using the periodic
     * column, a serial limit checks its header fields, and any other rule checks the result entry
     * using resultvalue.
     */
    private boolean checkSure(DynamicObject dataEntity) {
        DynamicObjectCollection limitCollect = this.getModel().getEntryEntity("condsubentryentity");
        if (limitCollect == null || limitCollect.isEmpty()) {
            //连续增减规则条件明细栏不能为空
            this.getView().showErrorNotification(IncDecConfKDStringHelper.cond());
            return false;
        }
        for (DynamicObject dy : limitCollect) {
            DynamicObjectCollection condItem = dy.getDynamicObjectCollection("condattitem");
            if (condItem == null || condItem.isEmpty()) {
                //连续增减类别条件字段不能为空
                this.getView().showErrorNotification(IncDecConfKDStringHelper.item());
                return false;
            }
            String condRef = dy.getString("condrel");
            if (HRStringUtils.isEmpty(condRef)) {
                //增减规则条件关系不能为空
                this.getView().showErrorNotification(IncDecConfKDStringHelper.rel());
                return false;
            }
            BigDecimal condValue = dy.getBigDecimal("condvalue");
            if (condValue == null) {
                //关系值不能为空
                this.getView().showErrorNotification(IncDecConfKDStringHelper.value());
                return false;
            }
            if (condItem.size() > 5) {
                // 每条规则条件最多只能选择{5}个考勤项目字段
                this.getView().showErrorNotification(IncDecConfKDStringHelper.maxItem());
                return false;
            }
            Set<String> units = condItem.stream()
                    .map(dd -> dd.getString("fbasedataid.unit"))
                    .collect(Collectors.toSet());
            if (units.size() > 1) {
                // 该分录类别条件字段单位不一致,请修复后再保存
                this.getView().showErrorNotification(IncDecConfKDStringHelper.sameUnit());
                return false;
            }
        }
        String triggerType = dataEntity.getString("triggertype");
        if (HRStringUtils.equals("D", triggerType)) {
            return checkResult(true);
        }
        boolean serialLimit = dataEntity.getBoolean("seriallimit");
        if (serialLimit) {

            boolean isTriggerItem = dataEntity.getBoolean(ISTRIGGERITEM);

            // The required list depends on istriggeritem; without it, triggercomp, triggerval,
            // triggeritem, triggersign and triggerresult are not required.
            String[] emptyFields = isTriggerItem ? IS_TRIGGER_ITEM_EMPTY_FIELDS : IS_NOT_TRIGGER_ITEM_EMPTY_FIELDS;

            emptyFields = Arrays.stream(emptyFields)
                    .filter(field -> {
                        Object val = dataEntity.get(field);
                        // A field counts as empty when HRObjectUtils.isEmpty says so or when it
                        // holds the Integer 0, so an integer field left at 0 is reported like a
                        // blank one.
                        return HRObjectUtils.isEmpty(val) || val instanceof Integer && Objects.equals(val, 0);
                    })
                    .toArray(String[]::new);

            Map<String, IDataEntityProperty> fields = this.getModel().getDataEntityType().getFields();

            if (ArrayUtils.isNotEmpty(emptyFields)) {
                // Marks each empty field with the non-null tip and shows one message naming them
                // all. Each name is the field's display name, or a fixed label for curattitem and
                // triggeritem, wrapped in 【】 and joined with 、; two empty fields named A and B
                // give 【A】、【B】.
                WTCFormUtils.showFieldTips(getView(), WTCCommonMessages.NON_NULL.load(), emptyFields);
                this.getView().showErrorNotification(ResManager.loadKDString("请按要求填写{0}。", "IncDecConfKDStringHelper_76",
                        "wtc-wtp-business", Arrays.stream(emptyFields)
                                .map(field -> {
                                    String fieldDisplayName = fields.get(field).getDisplayName().getLocaleValue();
                                    if (WTCStringUtils.equals("curattitem", field)) {
                                        fieldDisplayName = ResManager.loadKDString("连续增减考勤项目", "IncDecConfKDStringHelper_80",
                                                "wtc-wtp-business");
                                    } else if (WTCStringUtils.equals("triggeritem", field)) {
                                        fieldDisplayName = ResManager.loadKDString("触发考勤项目", "IncDecConfKDStringHelper_81",
                                                "wtc-wtp-business");
                                    }
                                    return "【" + fieldDisplayName + "】";
                                })
                                .collect(Collectors.joining("、"))));
                return false;
            }
            // indecrvalue is non-empty here because both required lists contain it. It must lie in
            // (0, 9999999999.99], so unlike result values, zero is rejected.
            BigDecimal inDecrValue = dataEntity.getBigDecimal("indecrvalue");
            if (inDecrValue.compareTo(BigDecimal.ZERO) <= 0 || inDecrValue.compareTo(new BigDecimal("9999999999.99")) > 0) {
                this.getView().showErrorNotification(IncDecConfKDStringHelper.incValue());
                return false;
            }
            if (isTriggerItem) {
                // With a trigger item, the increase/decrease value may not exceed triggerval:
                // indecrvalue 3 against triggerval 2 fails, 2 against 2 passes. The message
                // receives triggerval read as an int.
                if (inDecrValue.compareTo(dataEntity.getBigDecimal("triggerval")) > 0) {
                    this.getView().showErrorNotification(IncDecConfKDStringHelper.triggerVal(dataEntity.getInt("triggerval"), inDecrValue));
                    return false;
                }
            }
            // With a trigger item, triggerresult must also lie in (0, 9999999999.99]; the message
            // names the field by its display name.
            BigDecimal triggerResult = dataEntity.getBigDecimal("triggerresult");
            if (isTriggerItem && (triggerResult.compareTo(BigDecimal.ZERO) <= 0 || triggerResult.compareTo(new BigDecimal("9999999999.99")) > 0)) {
                this.getView().showErrorNotification(ResManager.loadKDString("“{0}”允许调整的范围为(0,9999999999.99]。", "IncDecConfKDStringHelper_77",
                        "wtc-wtp-business", fields.get("triggerresult").getDisplayName().getLocaleValue()));
                return false;
            }
            return true;
        }
        // A rule without a serial limit must have a filled result entry, checked using
        // resultvalue.
        return checkResult(false);
    }
}
