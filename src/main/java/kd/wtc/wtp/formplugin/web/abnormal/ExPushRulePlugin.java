/*
 * Drives the edit form for an exception push rule. It limits the F7 pickers for attendance items,
 * message templates, recipient plugins and data ranges, keeps each push-setting row's message-type
 * display and recipient-plugin enablement in step with edits, and shows or hides the date-range
 * panels according to the chosen range kind. On bind, a person-range child form is embedded in the
 * flexperscope container, and its page id is cached under childpageid so that save-time checks and
 * post-save persistence can read its condition JSON. The page cache also holds the current
 * tplscene id, which is written on bind and on scene change and read when filtering message
 * templates. Save, submit and submit-and-audit are validated before they run; on success, the
 * condition JSON is written through the person-filter service and the rule's exdataid is set to
 * its own id.
 */
package kd.wtc.wtp.formplugin.web.abnormal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.ext.hr.ruleengine.infos.ConditionExpressInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.base.BaseModel;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.personfilter.PersonFilterServiceImpl;
import kd.wtc.wtbs.business.personfilter.utils.JudgeConditionService;
import kd.wtc.wtbs.business.web.attitem.AttItemFilterHelper;
import kd.wtc.wtbs.common.predata.wtbs.PreInterfaceRegister;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.wtbd.common.attitem.AttItemItemType;
import kd.wtc.wtbs.wtbd.common.attitem.AttItmeDataTypeEnum;
import kd.wtc.wtp.common.ex.ExPushRuleConstants;

/**
 * @Description 例外推送规则单据界面插件
 */
public class ExPushRulePlugin extends HRDataBaseEdit implements BeforeF7SelectListener , ExPushRuleConstants {

	private static final Log LOG = LogFactory.getLog(JudgeConditionService.class);

	/**
	 * Registers this plugin as the before-F7 listener on four basedata fields, so beforeF7Select
	 * is called for each of them. That method dispatches by property name, so a field added here
	 * also needs a matching branch there.
	 */
	@Override
	public void registerListener(EventObject eventObject) {
		super.registerListener(eventObject);
		// 基础资料F7监听
		BasedataEdit attendEdit = this.getView().getControl("attenditem");
		attendEdit .addBeforeF7SelectListener(this);
		BasedataEdit msgEdit = this.getView().getControl("msgtemplate");
		msgEdit .addBeforeF7SelectListener(this);
		// 接收人插件F7
		BasedataEdit recipientPlugin = this.getView().getControl("recipientplugin");
		recipientPlugin.addBeforeF7SelectListener(this);
		BasedataEdit dataRange = this.getView().getControl("datarange");
		dataRange.addBeforeF7SelectListener(this);
	}

	/**
	 * Resolves which record's person range to load. A new record has id 0, so when the form is
	 * opened as a copy (custom param iscopy true, with a parent view) the source id is read from
	 * the parent page cache key select_id. For example, copying record 123 gives id 0 here and
	 * then 123 from the cache, so the copy's person panel shows record 123's conditions.
	 */
	@Override
	public void beforeBindData(EventObject eventObject) {
		super.beforeBindData(eventObject);
		long id = this.getView().getModel().getDataEntity().getLong("id");
		Boolean isCopy = (Boolean)this.getView().getFormShowParameter().getCustomParam("iscopy");
		if (isCopy != null && isCopy && this.getView().getParentView() != null){
			if (id == 0){
				String selectIdStr = this.getView().getParentView().getPageCache().get("select_id");
				if(HRStringUtils.isNotEmpty(selectIdStr)){
					id = Long.parseLong(selectIdStr);
				}
			}
		}
		// 加载人员范围
		setPersonRange(id);
		//加载推送数据范围面板
		setDataRangeFlex();
		//单据加载时，场景字段有值不允许修改并缓存
		DynamicObject tplScene = this.getModel().getDataEntity().getDynamicObject("tplscene");
		// beforeF7Select reads this cached id to filter message templates. Storing null when no
		// scene is set makes that filter fall back to scene id 0.
		if (tplScene != null) {
			this.getView().getPageCache().put("tplscene", String.valueOf(tplScene.getLong("id")));
		}else {
			this.getView().getPageCache().put("tplscene",null);
		}
	}

	/**
	 * Enables the recipientplugin cell only on rows whose recipient string contains ",C,". For
	 * example, ",A,C," enables it and ",A,B," disables it. The message-type display column is then
	 * filled.
	 */
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("pussetentity");
		for (int i = 0; i < entryEntity.size(); i++) {
			final DynamicObject dynamicObject = entryEntity.get(i);

			String recipient = dynamicObject.getString("recipient");
			boolean containsOther = (recipient!=null && recipient.contains(",C,"))?true:false;
			this.getView().setEnable(containsOther, i, "recipientplugin");
		}
		updatePussetEntityView();
		// Reset after the msgtypeshow writes, so a freshly loaded record does not count as
		// changed.
		getModel().setDataChanged(false);
	}

	/**
	 * Fills each push-setting row's msgtypeshow with the name of its template's message type,
	 * using two batched queries: templates by id to get msgtype numbers, then msg_type rows by
	 * number to get names. Rows with no template, or whose template was not found, get null. Rows
	 * whose type number is empty or unknown keep their previous display value.
	 */
	private void updatePussetEntityView(){
		DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("pussetentity");
		if (WTCCollections.isEmpty(entryEntity))
			return;
		// Unset template references read as 0 and are dropped, so the IN query carries only real
		// ids.
		List<Long> msgTplIds = entryEntity.stream().map(dy -> dy.getLong("msgtemplate.id"))
				.filter(id -> 0 != id).collect(Collectors.toList());
		Map<Long,DynamicObject> msgTypeDyMap = new HashMap<>(msgTplIds.size());
		Map<String,String> msgTypeMap = new HashMap<>(msgTplIds.size());
		if (WTCCollections.isNotEmpty(msgTplIds)){
			DynamicObject[] msgTplDys = new HRBaseServiceHelper("msg_template")
					.query("id,msgtype", new QFilter[]{new QFilter("id","in",msgTplIds)});
			// On duplicate keys the first entry is kept, so toMap does not throw if the same id or
			// number comes back twice.
			msgTypeDyMap = Arrays.stream(msgTplDys).collect(Collectors
					.toMap(dy -> dy.getLong("id"),dy -> dy,(v1, v2) -> v1));
			List<String> msgTypeNumbers = Arrays.stream(msgTplDys).map(dy -> dy.getString("msgtype")).collect(Collectors.toList());
			DynamicObject[] msgTypeDys = new HRBaseServiceHelper("msg_type")
					.query("number,name", new QFilter[]{new QFilter("number","in",msgTypeNumbers)});
			msgTypeMap = Arrays.stream(msgTypeDys).collect(Collectors
					.toMap(dy -> dy.getString("number"),dy -> dy.getString("name"),(v1, v2) -> v1));
		}
		for (DynamicObject entry : entryEntity) {
			long msgTplId = entry.getLong("msgtemplate.id");
			if (!msgTypeDyMap.containsKey(msgTplId)){
				entry.set("msgtypeshow",null);
				continue;
			}
			String msgTypeNumber = msgTypeDyMap.get(msgTplId).getString("msgtype");
			if (WTCStringUtils.isNotEmpty(msgTypeNumber) &&
					msgTypeMap.containsKey(msgTypeNumber)){
				entry.set("msgtypeshow",msgTypeMap.get(msgTypeNumber));
			}
		}
		// Refreshes the entry grid so the values set above reach the client.
		this.getView().updateView("pussetentity");
	}

	/**
	 * When copying, stores the source's exdataid in this page's cache as a string. A null exdataid
	 * leaves the cache untouched.
	 */
	@Override
	public void afterCopyData(EventObject eventObject) {
		super.afterCopyData(eventObject);
		BaseModel source = (BaseModel) eventObject.getSource();
		DynamicObject dataEntity = source.getDataEntity();
		Object exDataId = dataEntity.get("exdataid");
		if (exDataId == null){
			return;
		}
		this.getPageCache().put("exdataid",exDataId.toString());
	}

	/**
	 * F7补充过滤
	 */
	@Override
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
		// Branches on the property being picked. The attendance-item and message-template branches
		// set the list filter through addFilterParam, which also excludes ids already chosen in
		// their entries. The recipient-plugin and data-range branches instead add a custom filter
		// that limits the list to implementations registered for one interface, and they do not
		// exclude duplicates.
		String propertyName = beforeF7SelectEvent.getProperty().getName();
		if ("attenditem".equals(propertyName)) {
			// 设置为单选
			ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
			formShowParameter.setMultiSelect(false);
			// 考勤项目
			QFilter qFilter = AttItemFilterHelper.dataTypeFilter(Collections.singletonList(AttItmeDataTypeEnum.DUTATION.typeVal))
					.and(AttItemFilterHelper.issaveQFilter(true))
					.and(AttItemFilterHelper.itemtypeQFilter(new String[]{AttItemItemType.DETAIL_ITEM.type, AttItemItemType.DETAIL_SUM_ITEM.type}));
			// Attendance items are limited to saved detail or detail-sum items of the duration
			// data type, minus those already on messetentity rows.
			addFilterParam(beforeF7SelectEvent, "messetentity", "attenditem", qFilter);
		} else if ("msgtemplate".equals(propertyName)) {
			// 消息模板场景过滤
			String tplScene = this.getView().getPageCache().get("tplscene");
			QFilter qFilter;
			// With no scene cached, templates are filtered to scene id 0 rather than left
			// unfiltered.
			if (tplScene == null) {
				qFilter = new QFilter("msgscenevalue.fbasedataid", "=", 0L);
			} else {
				qFilter = new QFilter("msgscenevalue.fbasedataid","=",Long.valueOf(tplScene));
			}
			// Templates already used on a push row are excluded, so the same template cannot be
			// picked again for another row.
			addFilterParam(beforeF7SelectEvent,"pussetentity","msgtemplate", qFilter);
		}else if ("recipientplugin".equals(propertyName)) {
			ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
			showParameter.setMultiSelect(false); //设置成单选
			beforeF7SelectEvent.addCustomQFilter(new QFilter("interface","=", PreInterfaceRegister.PD_EXPUSHRECIPIENTSERVICE));
		}else if ("datarange".equals(propertyName)) {
			ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
			showParameter.setMultiSelect(false); //设置成单选
			beforeF7SelectEvent.addCustomQFilter(new QFilter("interface","=", PreInterfaceRegister.PD_EXPUSHDATARANGE));
		}
	}


	@Override
	public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
		super.propertyChanged(propertyChangedArgs);
		String name = propertyChangedArgs.getProperty().getName();
		switch (name) {
			// Changing the range kind re-runs the panel visibility and mandatory-field logic.
			case "pushdatarange":
				setDataRangeFlex();
				break;
			// A scene change discards every push-setting row and creates one empty row. The cache
			// is refreshed so the next template picker filters by the new scene, and the new row's
			// recipientplugin is disabled because its recipient is still empty.
			case "tplscene":
				//先清除明细行原流程分录
				this.getView().getModel().deleteEntryData("pussetentity");
				int[] createNewEntryRowIndex = this.getView().getModel().batchCreateNewEntryRow("pussetentity",1);
				//单据加载时，场景字段有值不允许修改并缓存
				DynamicObject tplScene = this.getModel().getDataEntity().getDynamicObject("tplscene");
				if (tplScene != null) {
					this.getView().getPageCache().put("tplscene", String.valueOf(tplScene.getLong("id")));
				}else {
					this.getView().getPageCache().put("tplscene",null);
				}
				for (int newEntryRowIndex :createNewEntryRowIndex) {
					this.getView().setEnable(Boolean.FALSE, newEntryRowIndex, "recipientplugin");
				}
				break;
			case "recipient":
				handleChangeRecipient(propertyChangedArgs);
				break;
			// Re-derives the message-type column for all rows after any template change.
			case "msgtemplate":
				updatePussetEntityView();
			default:
				break;
		}
	}

	/**
	 * Uses only the first entry of the change set. For that row it enables recipientplugin when
	 * the new recipient contains ",C,", and otherwise disables it and clears any chosen plugin, so
	 * a plugin is not kept for a recipient without C. An empty or missing change set does nothing.
	 */
	private void handleChangeRecipient(PropertyChangedArgs propertyChangedArgs){
		if (propertyChangedArgs.getChangeSet() == null || propertyChangedArgs.getChangeSet().length <= 0) return;
		String newValue = (String) propertyChangedArgs.getChangeSet()[0].getNewValue();
		int index = propertyChangedArgs.getChangeSet()[0].getRowIndex();
		boolean containsOther = (newValue != null && newValue.contains(",C,"))?true:false;
		this.getView().setEnable(containsOther, index, "recipientplugin");
		if (!containsOther)
			getModel().setValue("recipientplugin",null,index);
	}

	/**
	 * Validates only save, submit and submitandaudit; other operations pass through. Checks run in
	 * order, and the first failure shows a tip and cancels: attendance item on the first message
	 * row, date fields for kinds A or B, template on the first push row, date order, then the
	 * person-range JSON.
	 */
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate source = (FormOperate) args.getSource();
		String operateKey = source.getOperateKey();
		List<String> operate = Arrays.asList("save", "submit", "submitandaudit");
		if (!operate.contains(operateKey)){
			return;
		}
		DynamicObjectCollection mesColl = this.getModel().getDataEntity(true).getDynamicObjectCollection("messetentity");
		// Only the first message-setting row is inspected, as is the first push row further down.
		if (mesColl.size() == 0 || mesColl.get(0).get("attenditem") == null) {
			this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“消息设置”。", "ExPushRulePlugin_0", "wtc-wtp-formplugin"));
			args.setCancel(true);
			return;
		}
		// 校验选择日期是否正常填写
		List<String> fieldNames = new ArrayList<>(4);
		Object pushDataRange = this.getModel().getDataEntity().get("pushdatarange");
		// Kinds other than A and B leave the list empty, so nothing is required here. For C and D,
		// setDataRangeFlex marks stepdays or datarange as mandatory instead.
		if ("A".equals(pushDataRange)){
			fieldNames = Arrays.asList("startmonth", "startdays", "endmonth", "enddays");
		}else if ("B".equals(pushDataRange)){
			fieldNames = Arrays.asList("startweektype", "startweek", "endweektype", "endweek");
		}
		for (String fieldName : fieldNames) {
			Object fieldValue = this.getModel().getDataEntity().get(fieldName);
			if (fieldValue == null || StringUtils.isEmpty(fieldValue.toString())) {
				this.getView().showTipNotification(ResManager.loadKDString("“选择日期”字段填写不完整。", "ExPushRulePlugin_1", "wtc-wtp-formplugin"));
				args.setCancel(true);
				return;
			}
		}
		DynamicObjectCollection pusObjColl = this.getModel().getDataEntity(true).getDynamicObjectCollection("pussetentity");
		if (pusObjColl.size() == 0 || pusObjColl.get(0).get("msgtemplate") == null) {
			this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“消息模板”。", "ExPushRulePlugin_2", "wtc-wtp-formplugin"));
			args.setCancel(true);
			return;
		}
		// 针对日期字段进行校验
		if (checkDate(pushDataRange)) {
			args.setCancel(true);
			return;
		}
		// 人员范围面板
		String childPageId = this.getPageCache().get("childpageid");
		IFormView childView = this.getView().getView(childPageId);
		// 获取人员范围面板相应json值
		TargetCondition targetCondition = childView.getControl("targetconditionap");
		String value = targetCondition.getValue();
		if (value != null) {
			// The is_or_isSub operator is rejected by a plain substring test on the raw JSON,
			// before any parsing.
			if (value.contains("is_or_isSub")){
				this.getView().showTipNotification(ResManager.loadKDString("暂不支持“等于/...的下级”，请重新选择其他选项。", "ExPushRulePlugin_6", "wtc-wtp-formplugin"));
				args.setCancel(true);
				return;
			}
			RuleConditionInfo conditionInfo = WTCSerializationUtils.fromJsonString(value, RuleConditionInfo.class);
			List<ConditionExpressInfo> conditionExpressList = conditionInfo.getConditionExpressList();
			if (conditionExpressList.size() == 0) {
				this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“人员范围”。", "ExPushRulePlugin_3", "wtc-wtp-formplugin"));
				args.setCancel(true);
				return;
			}
			Map<String, Object> checkResult = JudgeConditionService.checkConfigJson(value);
			// An empty result map counts as success. Otherwise the isSucess flag decides, and
			// errorMsg is shown on failure.
			if (!checkResult.isEmpty() && !(boolean) checkResult.get("isSucess")){
				this.getView().showTipNotification(checkResult.get("errorMsg").toString());
				args.setCancel(true);
				return;
			}
		}else {
			// A null value, for example when no condition was ever entered, cancels with the same
			// message as an empty condition list.
			this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“人员范围”。", "ExPushRulePlugin_3", "wtc-wtp-formplugin"));
			args.setCancel(true);
		}

	}

	/**
	 * 校验日期是否正确
	 * @param pushDataRange
	 * @return
	 */
	private boolean checkDate(Object pushDataRange) {
		// “关联日期截止至”应大于或等于“关联日期起始于”，此处只校验日期的类型分别为：每月、每周
		if ("A".equals(pushDataRange)){
			// Returns true when the check fails, after showing the tip. For each kind the two type
			// fields are compared first: start B with end A fails, start A with end B passes
			// without looking at the numbers, and equal types fall through to a numeric
			// comparison. For example, kind A with both months A, startdays 20 and enddays 5 fails
			// because 5 < 20.
			Object startMonthStr = this.getModel().getDataEntity().get("startmonth");
			Object endMonthStr = this.getModel().getDataEntity().get("endmonth");
			if ("B".equals(startMonthStr) && "A".equals(endMonthStr)){
				this.getView().showTipNotification(ResManager.loadKDString("开始日期应小于或等于结束日期。", "ExPushRulePlugin_5", "wtc-wtp-formplugin"));
				return true;
			}else if ("A".equals(startMonthStr) && "B".equals(endMonthStr)){
				return false;
			}
			Object startDaysStr = this.getModel().getDataEntity().get("startdays");
			Object endDaysStr = this.getModel().getDataEntity().get("enddays");
			int startDays = Integer.parseInt(startDaysStr.toString());
			int endDays = Integer.parseInt(endDaysStr.toString());
			if(endDays < startDays){
				this.getView().showTipNotification(ResManager.loadKDString("开始日期应小于或等于结束日期。", "ExPushRulePlugin_5", "wtc-wtp-formplugin"));
				return true;
			}
		}else if ("B".equals(pushDataRange)){
			Object startWeekTypeStr = this.getModel().getDataEntity().get("startweektype");
			Object endWeekTypeStr = this.getModel().getDataEntity().get("endweektype");
			if ("B".equals(startWeekTypeStr) && "A".equals(endWeekTypeStr)){
				this.getView().showTipNotification(ResManager.loadKDString("开始日期应小于或等于结束日期。", "ExPushRulePlugin_5", "wtc-wtp-formplugin"));
				return true;
			}else if ("A".equals(startWeekTypeStr) && "B".equals(endWeekTypeStr)){
				return false;
			}
			Object startWeekStr = this.getModel().getDataEntity().get("startweek");
			Object endWeekStr = this.getModel().getDataEntity().get("endweek");
			int startWeek = Integer.parseInt(startWeekStr.toString());
			int endWeek = Integer.parseInt(endWeekStr.toString());
			// Week value 1 is compared as 16, which places it after every value up to 15. For
			// example, startweek 3 with endweek 1 compares 3 against 16 and passes, while
			// startweek 1 with endweek 3 compares 16 against 3 and fails.
			if(startWeek == 1){
				startWeek = 16;
			}
			if(endWeek == 1){
				endWeek = 16;
			}
			if(endWeek < startWeek){
				this.getView().showTipNotification(ResManager.loadKDString("开始日期应小于或等于结束日期。", "ExPushRulePlugin_5", "wtc-wtp-formplugin"));
				return true;
			}
		}
		return false;
	}

	/**
	 * 推送数据范围面板伸缩
	 */
	private void setDataRangeFlex() {
		// First makes every date-related field optional and hides all four panels, then shows the
		// panel for the current pushdatarange. C also makes stepdays mandatory and D makes
		// datarange mandatory. Any other value, including null, leaves every panel hidden.
		// Resetting first means a switch of kind never leaves the previous kind's field mandatory.
		List<String> rangeFields = Arrays.asList("startmonth", "startdays", "endmonth", "enddays",
				"startweektype", "startweek","endweektype", "endweek", "stepdays","datarange");
		setFieldMustInput(rangeFields,false);
		Object pushDataRange = this.getModel().getDataEntity().get("pushdatarange");
		if ("A".equals(pushDataRange)) {
			this.getView().setVisible(Boolean.FALSE, "flexmonth", "flexweek", "flexdays","flexdatarange");
			this.getView().setVisible(Boolean.TRUE, "flexmonth");
		} else if ("B".equals(pushDataRange)) {
			this.getView().setVisible(Boolean.FALSE, "flexmonth", "flexweek", "flexdays","flexdatarange");
			this.getView().setVisible(Boolean.TRUE, "flexweek");
		} else if ("C".equals(pushDataRange)) {
			this.getView().setVisible(Boolean.FALSE, "flexmonth", "flexweek", "flexdays","flexdatarange");
			this.getView().setVisible(Boolean.TRUE, "flexdays");
			List<String> mustFields = Collections.singletonList("stepdays");
			setFieldMustInput(mustFields,true);
		} else if ("D".equals(pushDataRange)) {
			this.getView().setVisible(Boolean.FALSE, "flexmonth", "flexweek", "flexdays","flexdatarange");
			this.getView().setVisible(Boolean.TRUE, "flexdatarange");
			List<String> mustFields = Collections.singletonList("datarange");
			setFieldMustInput(mustFields,true);
		}else{
			this.getView().setVisible(Boolean.FALSE, "flexmonth", "flexweek", "flexdays","flexdatarange");
		}
	}

	/**
	 * After a successful save, submit or submit-and-audit, writes the person-range JSON through
	 * PersonFilterServiceImpl keyed by wtp_expushrule and the primary key, then refreshes the
	 * view. A failed operation skips both. pusnewentry disables recipientplugin on the newly added
	 * row, and unsubmit or unaudit only refresh the view.
	 */
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		String operateKey = afterDoOperationEventArgs.getOperateKey();
		List<String> operate = Arrays.asList("save", "submit", "submitandaudit");
		List<String> otherOperate = Arrays.asList("unsubmit", "unaudit");
		if (operate.contains(operateKey)){
			boolean isSuccess = afterDoOperationEventArgs.getOperationResult().isSuccess();
			if (!isSuccess){
				return;
			}
			// 人员范围面板
			String childPageId = this.getPageCache().get("childpageid");
			IFormView childView = this.getView().getView(childPageId);
			// 获取人员范围面板相应json值
			TargetCondition targetCondition = childView.getControl("targetconditionap");
			String value = targetCondition.getValue();
			Long pkValue = (Long)getModel().getDataEntity().getPkValue();
			// 保存到数据库
			if (value != null) {
				// 工具更新数据
				PersonFilterServiceImpl.getInstance().updateConfig("wtp_expushrule", value, pkValue);
				// After the config update, the stored rule is reloaded by id, its exdataid is set
				// to that same id, and it is written back with updateOne.
				HRBaseServiceHelper exPushHelper = new HRBaseServiceHelper("wtp_expushrule");
				long id = getModel().getDataEntity().getLong("id");
				QFilter qFilter = new QFilter("id", "=", id);
				DynamicObject configDyn = exPushHelper.loadDynamicObject(new QFilter[]{qFilter,qFilter});
				configDyn.set("exdataid",id);
				exPushHelper.updateOne(configDyn);
			}
			this.getView().updateView();
		}
		if ("pusnewentry".equals(operateKey)){
			// The entry just added is the last one, at index size - 1.
			int size = this.getModel().getEntryEntity("pussetentity").size();
			if(size == 0){
				this.getView().setEnable(Boolean.FALSE, size, "recipientplugin");
			}else {
				this.getView().setEnable(Boolean.FALSE, size-1, "recipientplugin");
			}
		}
		if (otherOperate.contains(operateKey)){
			this.getView().updateView();
		}
	}

	/**
	 * Reads the stored condition JSON from wtbd_perfilterconfig by metanumber wtp_expushrule and
	 * the given id. It then opens wtbd_personfilter in the flexperscope container with this form's
	 * status, forced to view unless the rule's status is A. The JSON is pushed into the child's
	 * targetconditionap only when a config row exists, so a new rule with id 0 and no row opens an
	 * empty panel.
	 */
	private void setPersonRange(long id) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtbd_perfilterconfig");
		QFilter qFilter = new QFilter("metanumber", "=", "wtp_expushrule");
		QFilter filter = new QFilter("basedataid", "=", id);
		DynamicObject conditions = hrBaseServiceHelper.queryOne("conditions", new QFilter[] {qFilter,filter});
		// 加载表单页面
		FormShowParameter formShowParameter = new FormShowParameter();
		// 子页面状态与当前页面保持一致
		formShowParameter.setStatus(this.getView().getFormShowParameter().getStatus());
		formShowParameter.setFormId("wtbd_personfilter");
		formShowParameter.getOpenStyle().setTargetKey("flexperscope");
		formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
		// 非开启态的其他操作，需要变为查看态
		if (!"A".equals(this.getModel().getDataEntity().get("status"))){
			formShowParameter.setStatus(OperationStatus.VIEW);
		}
		this.getView().showForm(formShowParameter);
		String pageId = formShowParameter.getPageId();
		// 缓存面板pageid
		this.getPageCache().put("childpageid",pageId);
		if (Objects.nonNull(conditions)) {
			IFormView childView = this.getView().getView(pageId);
			// 设置人员范围面板相应json值
			TargetCondition targetCondition = childView.getControl("targetconditionap");
			targetCondition.setValue(conditions.getString("conditions"));
		}
	}





	/**
	 *  过滤字段添加
	 * @param beforeF7SelectEvent
	 * @param entityName
	 * @param baseName
	 * @param filter
	 */
	private void addFilterParam(BeforeF7SelectEvent beforeF7SelectEvent, String entityName, String baseName, QFilter filter) {
		// Combines "id not in the ids already chosen in entityName" with the given filter and sets
		// the result on the picker's list filter parameter. A null entry collection returns early,
		// so the extra filter is not applied either.
		DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(entityName);
		if (null == entryEntity) {
			return;
		}
		ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
		List<Long> itemParam = filterParamToList(entryEntity, baseName);
		QFilter qFilter = new QFilter("id", "not in", itemParam);
		qFilter.and(filter);
		formShowParameter.getListFilterParameter().setFilter(qFilter);
	}


	/**
	 * Collects the id of the basedata referenced by paramName on each row and skips rows where it
	 * is empty; duplicates are kept. For example, rows pointing at 5, nothing and 5 give [5, 5].
	 */
	public List<Long> filterParamToList(DynamicObjectCollection entryEntity, String paramName) {
		return entryEntity.stream().map(dynamicObject -> {
			DynamicObject baseData = dynamicObject.getDynamicObject(paramName);
			if (baseData != null) {
				return baseData.getLong("id");
			}
			return null;
		}).filter(Objects::nonNull).collect(Collectors.toList());
	}

	/**
	 * Sets the mandatory flag on each named control. Names whose control is missing or is not a
	 * field editor are skipped without error.
	 */
	private void setFieldMustInput(List<String> mustInputFieldList, boolean mustInput) {
		for (String field : mustInputFieldList) {
			final Control control = this.getView().getControl(field);
			if (control instanceof FieldEdit) {
				final FieldEdit fieldEdit = (FieldEdit) control;
				fieldEdit.setMustInput(mustInput);
			}
		}
	}
}
