/*
 * Edits a rule that attaches cutoff dates to the entries of one attendance period. When the record
 * loads or is saved, or when batch generate is clicked, handleDyVrs rebuilds the
 * "deadlineattperiodentry" grid from the period's entries fetched through PeriodServiceHelper,
 * then locks the float fields and hides the grid's row icons. Clearing or switching the period
 * empties the grid and unlocks those fields again. A "DO_CLEAR" page-cache flag set on such a
 * change is handed to the next operation as an option variable and then removed; a successful save
 * then clears the cut-off dates of the period the stored rule held, and writes the grid's into the
 * chosen period before the grid is rebuilt. Before save or
 * submit the grid is compared with the period and the stored rule, and a confirm dialog is shown
 * if they differ.
 */
package kd.wtc.wtp.formplugin.web.attperiod;

import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.SaveAndNew;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.mvc.bill.BillModel;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.attperiod.AttPeriodService;
import kd.wtc.wtp.business.attperiod.PeriodServiceHelper;
import kd.wtc.wtp.common.kdstring.PeriodDeadLineRuleKDString;

import org.apache.commons.lang.StringUtils;

/**
 * 考勤周期截止日规则
 */

public class PeriodDeadLineRuleEdit extends HRDataBaseEdit  implements BeforeF7SelectListener {

	/** The stored rule of an operation that carries DO_CLEAR: its period's cut-off dates are cleared after a save. */
	private DynamicObject clearedRule;

	/**
	 * True for save, submit, audit and confirm-change keys, in both "bar_" toolbar and plain
	 * forms; plain "saveandnew" is not in the list. afterDoOperation uses it to decide when to
	 * reload the grid.
	 */
	private static boolean validateSave(String operateKey) {
		return "bar_saveandnew".equals(operateKey) || "bar_save".equals(operateKey)  || "bar_submit".equals(operateKey) || "bar_submitandaudit".equals(operateKey)
				|| "confirmchange".equals(operateKey) || "bar_audit".equals(operateKey) || "save".equals(operateKey) || "submit".equals(operateKey) || "submitandaudit".equals(operateKey);
	}

	@Override
	public void registerListener(EventObject evt) {
		super.registerListener(evt);
		// Periods already referenced by a rule are filtered out of this F7 in beforeF7Select.
		BasedataEdit periodEdit = this.getControl("period");
		periodEdit.addBeforeF7SelectListener(this);
		// Clicks on deadlinetoolbar buttons are routed to itemClick.
		this.addItemClickListeners("deadlinetoolbar");
	}

	@Override
	public void beforeBindData(EventObject eventObject) {
		super.beforeBindData(eventObject);
		DynamicObject dataEntity = this.getModel().getDataEntity();
		if (dataEntity == null){
			return;
		}
		Long periodId = dataEntity.getLong("period.id");

		// A period id of 0 means no period is chosen, so the grid is emptied rather than left with
		// stale rows.
		if(0L == periodId) {
			delEntryData();
			return;
		}

		// Source "0" reloads rows from the period as stored without regenerating cutoff dates.
		handleDyVrs("0",dataEntity);

	}

	@Override
	public void propertyChanged(PropertyChangedArgs args) {
		String key = args.getProperty().getName();
		if("period".equals(key)){
			ChangeData[] changeSet = args.getChangeSet();
			if(null != changeSet && changeSet.length > 0) {
				Object newValue = changeSet[0].getNewValue();
				Object oldValue = changeSet[0].getOldValue();
				// When the period is cleared, the DO_CLEAR flag is set for the next operation, and
				// the float fields and grid are emptied.
				if(null == newValue){
					this.getPageCache().put("DO_CLEAR", "DO_CLEAR");
					doClear();
					return;
				}
				// On a first pick (old value null) nothing is cleared, and the grid stays empty
				// until a generate, load or save fills it.
				if(null != oldValue){
					// Picking the same period again keeps the grid. Only a different id triggers
					// the warning and the clearing.
					if(!((DynamicObject) newValue).get("id").equals(((DynamicObject) oldValue).get("id"))) {
						String msg = ResManager.loadKDString("切换考勤周期后，截止时间将会清空，点击保存后，原考勤周期下的截止时间将清空。",
								"PeriodDeadLineRuleEdit_7", "wtc-wtp-formplugin");
						// The dialog only informs. The clearing below runs whatever the user
						// answers.
						this.getView().showConfirm(msg, MessageBoxOptions.OK, new ConfirmCallBackListener("period", this));
						this.getPageCache().put("DO_CLEAR", "DO_CLEAR");
						doClear();
					}
				}

			}
		}else if("floatvalue".equals(key)){
			// A non-empty message means the value is rejected. It is reset to null and the model
			// is marked unchanged, so the reset does not count as an edit. The message itself is
			// not shown.
			String msg = AttPeriodService.checkFloatValue(this.getModel().getDataEntity());
			if (StringUtils.isNotEmpty(msg)) {
				this.getModel().setValue("floatvalue", null);
				this.getModel().setDataChanged(false);
			}

		}else if("cutoffdate".equals(key)){
			ChangeData[] changeSet = args.getChangeSet();
			if(null == changeSet || changeSet.length <= 0) {
				return;
			}
			// The row index lets checkCodDate validate the date against the edited row of the
			// grid.
			int rowIndex = changeSet[0].getRowIndex();
			Object newValue = changeSet[0].getNewValue();
			if(null != newValue) {
				Date cutOffDate = (Date) newValue;
				DynamicObject dataEntity = this.getModel().getDataEntity(true);
				String errMsg = PeriodServiceHelper.getInstance().checkCodDate("1",dataEntity, rowIndex,cutOffDate);
				// On error only a notification is shown, and the entered date remains in the row.
				if(StringUtils.isNotEmpty(errMsg)){
					this.getView().showErrorNotification(errMsg);
					return;
				}
				this.getModel().setValue("cutoffdate",cutOffDate, rowIndex);
			}
		}
	}

	/**
	 * Unlocks the float fields, blanks them and deletes the grid rows, in that order.
	 */
	private void doClear() {
		setPageFieldEnable(true);
		clearFds();
		delEntryData();
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		Object source = args.getSource();
		String operateKey = ((FormOperate) source).getOperateKey();
		// For save-and-new the original operation key is used, so the switch matches the
		// underlying save.
		if (source instanceof SaveAndNew) {
			SaveAndNew opSource = (SaveAndNew) source;
			operateKey = opSource.getOriOperateKey();
		}

		// Only these keys run the grid checks. The option and flag steps below run for every
		// operation.
		switch (operateKey) {
			case "save":
			case "saveandnew":
			case "submit":
			case "submitandaudit":
				handleBeforeDoOperation(args);
			default:
		}
		FormOperate operate = (FormOperate) args.getSource();
		// "list" is set to "false" on every operation passing through here.
		operate.getOption().setVariableValue("list", "false");
		String doClear = this.getPageCache().get("DO_CLEAR");
		if(WTCStringUtils.isNotEmpty(doClear)){
			operate.getOption().setVariableValue("DO_CLEAR", doClear);
		}
		clearedRule = WTCStringUtils.isNotEmpty(doClear) ? PeriodServiceHelper.getInstance().getCutOffDayByRuleId(
				WTCDynamicObjectUtils.getBaseDataId(this.getModel().getDataEntity(), "id")) : null;
		// Removing the flag limits DO_CLEAR to the one operation that follows the period change.
		this.getPageCache().remove("DO_CLEAR");
	}

	private void handleBeforeDoOperation(BeforeDoOperationEventArgs args){
		// The parent's beforeDoOperation is called from here, so it runs only for the four keys
		// above.
		super.beforeDoOperation(args);

		DynamicObject dy = this.getModel().getDataEntity(true);
		Long periodId = dy.getLong("period.id");
		Set<Long> idSets = new HashSet<Long>();
		idSets.add(periodId);
		List<DynamicObject> deadLineList = PeriodServiceHelper.getInstance().getPeriodByIds(idSets);
		DynamicObjectCollection dynamicObjectCollection = dy.getDynamicObjectCollection("deadlineattperiodentry");
		// An empty grid cancels the operation with an error.
		if(CollectionUtils.isEmpty(dynamicObjectCollection)){
			this.getView().showErrorNotification(PeriodDeadLineRuleKDString.getErrMsg());
			args.setCancel(true);
			return;
		}
		if(CollectionUtils.isNotEmpty(deadLineList) && CollectionUtils.isNotEmpty(dynamicObjectCollection)) {
			// If the counts differ (for example, a period with 12 entries against 11 grid rows), a
			// confirm is shown and the method stops. The operation itself is not cancelled.
			if (deadLineList.size() != dynamicObjectCollection.size()) {
				fillShowConfirm();
				return;
			}
		}
		// The stored cutoff data for this rule id is loaded so ifNotChange can compare it with the
		// form.
		long ruleId = WTCDynamicObjectUtils.getBaseDataId(dy, "id");
		DynamicObject cutOffDayByRuleObj = PeriodServiceHelper.getInstance().getCutOffDayByRuleId(ruleId);
		Boolean cutOffUnchanged = PeriodServiceHelper.getInstance().ifNotChange(dy, cutOffDayByRuleObj);
		Boolean periodsUnchanged = PeriodServiceHelper.getInstance().ifPeriodNotChange(deadLineList,dynamicObjectCollection);
		// A confirm appears only when ifPeriodNotChange is false and ifNotChange is false. A null
		// from ifNotChange suppresses it.
		if(!periodsUnchanged && null != cutOffUnchanged && !cutOffUnchanged){
			fillShowConfirm();
		}
	}

	private void fillShowConfirm() {
		String msg = ResManager.loadKDString("截止日期的相关信息已发生变化。","PeriodDeadLineRuleEdit_6", "wtc-wtp-formplugin");
		// The "dataChage" callback is handled in confirmCallBack, where Cancel reloads the grid.
		this.getView().showConfirm(msg, MessageBoxOptions.None, new ConfirmCallBackListener("dataChage", this));
	}

	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
		// After a successful save-like operation the period held before a switch loses its cut-off
		// dates, the chosen period takes the grid's, and the grid is rebuilt from it. The model is
		// then marked unchanged so the reload does not appear as unsaved edits.
		if (validateSave(afterDoOperationEventArgs.getOperateKey()) && operationResult.isSuccess()) {
			DynamicObject dataEntity = this.getModel().getDataEntity();
			if (dataEntity == null) {
				return;
			}
			if (clearedRule != null) {
				DynamicObjectCollection clearedRows = clearedRule.getDynamicObjectCollection("deadlineattperiodentry");
				clearedRows.forEach(row -> row.set("cutoffdate", null));
				clearPeriodOfVal(clearedRule.getLong("period.id"), clearedRows);
			}

			Long periodId = dataEntity.getLong("period.id");
			if (0L == periodId) {
				return;
			}

			clearPeriodOfVal(periodId, dataEntity.getDynamicObjectCollection("deadlineattperiodentry"));
			handleDyVrs("0", dataEntity);
			this.getModel().setDataChanged(false);
		}
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		if("deadlinebatchgenerate".equals(evt.getItemKey())) {
			DynamicObject dy = this.getModel().getDataEntity();
			// Any message from checkNeedFill blocks generation.
			String errMsg = PeriodServiceHelper.getInstance().checkNeedFill(dy);
			if(StringUtils.isNotEmpty(errMsg)){
				this.getView().showErrorNotification(errMsg);
				return;
			}
			// Source "1" makes handleDyVrs call genDeadLineRuleEntity to compute cutoff dates
			// before the rows are built.
			handleDyVrs("1",dy);
		}else if("clear".equals(evt.getItemKey())) {
			String msg = ResManager.loadKDString("是否需要清除截止时间下的分录信息？","PeriodDeadLineRuleEdit_5", "wtc-wtp-formplugin");
			// The answer is handled in confirmCallBack under the callback id
			// "deadlineattperiodentry".
			this.getView().showConfirm(msg, MessageBoxOptions.YesNo, new ConfirmCallBackListener("deadlineattperiodentry", this));
		}
	}

	public void confirmCallBack(MessageBoxClosedEvent event) {
		super.confirmCallBack(event);
		MessageBoxResult result = event.getResult();
		String callBackId = event.getCallBackId();
		if (HRStringUtils.equals("deadlineattperiodentry", callBackId)){
			if (MessageBoxResult.Yes.equals(result)){
				// Yes deletes all rows and re-enables the float fields so new values can be
				// entered and rows regenerated.
				this.getModel().deleteEntryData("deadlineattperiodentry");
				setPageFieldEnable( true);
			} else if(MessageBoxResult.Cancel.equals(result)){
				// Cancel only stores isCancel in the page cache. The grid is left untouched.
				HRPageCache pageCache=new HRPageCache(this.getView());
				pageCache.put("isCancel", Boolean.TRUE);
			}
		}else if(HRStringUtils.equals("dataChage", callBackId)){
			// Cancel on the change warning reloads the grid from the stored period and discards
			// the edited rows.
			if(MessageBoxResult.Cancel.equals(result)){
				DynamicObject dy = this.getModel().getDataEntity();
				handleDyVrs("0",dy);
			}
		}
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent event) {
		String name = event.getProperty().getName();
		if(name.equals("period")){
			List<DynamicObject> deadLineRulePeriodRefDys = PeriodServiceHelper.getInstance().getDeadLineRulePeriodRef();
			// Each reference row contributes its period id to the exclusion filter on
			// wtp_attperiod.id.
			List<Long> refPeriodIds = deadLineRulePeriodRefDys.stream().map(refDy -> refDy.getLong("period.id")).collect(Collectors.toList());
			event.getCustomQFilters().add(new QFilter("wtp_attperiod.id", "not in", refPeriodIds));
		}
	}

	/**
	 * Source "1" regenerates cutoff dates before filling the grid, while "0" only reloads them. If
	 * the period has no entries the method returns and the grid is left as it was. Each list
	 * element is one period entry, read through its attperiodentry.* fields.
	 */
	public void handleDyVrs(String source,DynamicObject dy) {
		Long periodId = dy.getLong("period.id");
		Set<Long> idSets = new HashSet<Long>();
		idSets.add(periodId);
		List<DynamicObject> deadLineList = PeriodServiceHelper.getInstance().getPeriodByIds(idSets);
		if(CollectionUtils.isEmpty(deadLineList)){
			return;
		}

		if("1".equals(source)) {
			PeriodServiceHelper.getInstance().genDeadLineRuleEntity("1", dy, deadLineList.toArray(new DynamicObject[0]));
		}

		// Existing rows are deleted first so the batch create replaces them rather than appending
		// to them.
		AbstractFormDataModel model = delEntryData();
		TableValueSetter valueSetter = new TableValueSetter(new String[0]);
		// Setter row i mirrors list element i. Begin, end and cutoff dates are set only when
		// non-null, so missing dates leave the cells empty.
		IntStream.range(0, deadLineList.size()).forEachOrdered(i -> {
			DynamicObject periodEntry = deadLineList.get(i);
			TableValueSetter tableValueSetter = valueSetter.addRow(new Object[0]);
			tableValueSetter.set("attperiodentryid",periodEntry.getString("attperiodentry.id"), i);
			tableValueSetter.set("periodcode",periodEntry.getString("attperiodentry.periodcode"), i);
			tableValueSetter.set("periodname",periodEntry.getString("attperiodentry.periodname"), i);
			Date beginDate = periodEntry.getDate("attperiodentry.begindate");
			if(null != beginDate){
				tableValueSetter.set("begindate",beginDate, i);
			}
			if(null != periodEntry.getDate("attperiodentry.enddate")){
				tableValueSetter.set("enddate",periodEntry.getDate("attperiodentry.enddate"), i);
			}
			tableValueSetter.set("totaldays",periodEntry.getString("attperiodentry.totaldays"), i);
			if(null != periodEntry.getDate("attperiodentry.cutoffdate")){
				tableValueSetter.set("cutoffdate",periodEntry.getDate("attperiodentry.cutoffdate"), i);
			}
		});
		// The rows are created between beginInit and endInit, so the grid is filled while the
		// model is in init mode.
		model.beginInit();
		int[] newEntryRows = model.batchCreateNewEntryRow("deadlineattperiodentry", valueSetter);
		for (int row : newEntryRows) {
			DynamicObject entryEntityDy = ((BillModel) this.getModel()).getEntryEntity("deadlineattperiodentry", row);
			// Each new row is flagged as business-changed with flag 1, so loaded rows count as
			// changed row data.
			entryEntityDy.getDataEntityState().setBizChanged(true);
			entryEntityDy.getDataEntityState().setBizChangeFlags(new long[]{1});
		}
		model.endInit();
		// The float fields stay locked while the grid holds period rows.
		setPageFieldEnable(false);
		closeEntryDelAdd();
		this.getView().updateView("deadlineattperiodentry");
	}

	private AbstractFormDataModel delEntryData() {
		AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
		model.deleteEntryData("deadlineattperiodentry");
		return model;
	}

	private void closeEntryDelAdd(){
		// Replaces the grid's control metadata to hide the add/delete icons and show the sequence
		// column, so rows can only come from the period.
		EntryAp ap = new EntryAp();
		ap.setKey("deadlineattperiodentry");
		ap.setHasOperateIcon(Boolean.FALSE);
		ap.setShowSeq(Boolean.TRUE);
		this.getView().updateControlMetadata(ap.getKey(), ap.createControl());
	}

	private void clearFds(){
		this.getModel().setValue("floatvalue",null);
		this.getModel().setValue("unit",null);
		this.getModel().setValue("folattime",null);
	}

	private void setPageFieldEnable(boolean enable) {
		this.getView().setEnable(enable, "floatmode");
		this.getView().setEnable(enable, "floatvalue");
		this.getView().setEnable(enable, "unit");
		this.getView().setEnable(enable, "folattime");
	}

	/**
	 * A null result returns silently. On failure only the first error or validation message is
	 * shown.
	 */
	private void clearPeriodOfVal(Long periodId,List<DynamicObject> dys){
		OperationResult operationResult = PeriodServiceHelper.getInstance().updatePeriodByPeriodId(periodId, dys);
		if(null == operationResult){
			return;
		}
		if(!operationResult.isSuccess()){
			List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
			if(!kd.bos.orm.util.CollectionUtils.isEmpty(allErrorOrValidateInfo) && allErrorOrValidateInfo.size() > 0){
				String message = allErrorOrValidateInfo.get(0).getMessage();
				this.getView().showErrorNotification(message);
			}
		}
	}

}
