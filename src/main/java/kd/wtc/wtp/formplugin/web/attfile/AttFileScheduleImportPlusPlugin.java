/*
 * Import plugin for attendance file schedules that handles both the "new" and "updateandnew"
 * import types. When the start page loads, it passes the page's right-check app id and bill form
 * id on as JSON ext params and hides the model choice. After context init, it tunes batching and
 * ordering from WTC parameters. Before the save operation, a "new" import takes its org, and for
 * time-history entities its date range, from the current attendance file with the same number. An
 * "updateandnew" import has its schedule dates reset instead. Both route submit operations with
 * the "_dg" suffix, and update imports drop non-time-history "_dg" entities on load.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hies.business.export.ExportHeaderWriterFormat;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImptPluginContext;
import kd.hr.impt.common.plugin.AfterInitContextArgs;
import kd.hr.impt.common.plugin.AfterLoadEntityEventArgs;
import kd.hr.impt.common.plugin.AfterLoadStartPageEventArgs;
import kd.hr.impt.common.plugin.AfterParseBillDataEventArgs;
import kd.hr.impt.common.plugin.AfterQueryRefBdEventArgs;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeCreateHeaderColumnEventArgs;
import kd.hr.impt.common.plugin.BeforeValidateEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtp.business.attfile.AttFileHelper;

/**
 * 考勤档案排期导入插件（新增、变更）。
 */
public class AttFileScheduleImportPlusPlugin extends HRDataBaseList implements HRImportPlugin {

	private static final Log LOG = LogFactory.getLog(AttFileScheduleImportPlusPlugin.class);
	public static final String FORM_ID = "formId";

	public static final String NEW = "new";
	public static final String UPDATE_AND_NEW = "updateandnew";

	@Override
	public void afterLoadStartPage(AfterLoadStartPageEventArgs args) {
		HRImportPlugin.super.afterLoadStartPage(args);
		// The view is looked up from the current session by start page id. Without a view no ext
		// params are set, but the model choice is still hidden below.
		IFormView view = SessionManager.getCurrent().getView(args.getPageId());
		if (view != null) {
			Map<String, String> extParams = new HashMap<>(16);
			extParams.put("checkRightAppId", view.getFormShowParameter().getCheckRightAppId());
			if (view.getFormShowParameter() instanceof ListShowParameter) {
				// formId is added only when the view was opened from a list, and it carries that
				// list's bill form id.
				extParams.put(FORM_ID, ((ListShowParameter) view.getFormShowParameter()).getBillFormId());
			}
			args.setExtParams(SerializationUtils.toJsonString(extParams));
		}
		//隐藏导入起始页立即导入选项
		args.setEnableSelectModelView(false);
		args.setEnableSelectModelItem(false);
	}

	@Override
	public void beforeValidate(BeforeValidateEventArgs args) {
		// Only "updateandnew" rows have their operation and schedule org reset; "new" rows are
		// validated as parsed.
		if (UPDATE_AND_NEW.equals(args.getContext().getImporttype())) {
			if (LOG.isInfoEnabled()) {
				LOG.info("AttFileScheduleImportUpdatePlugin.beforeValidate start ...");
			}
			AttFileHelper.resetImportOpAndScheduleOrgID(args.getBillDatas());
			if (LOG.isInfoEnabled()) {
				LOG.info("AttFileScheduleImportUpdatePlugin.beforeValidate end ...");
			}
		}
	}

	@Override
	public void afterInitContext(AfterInitContextArgs args) {
		HRImportPlugin.super.afterInitContext(args);
		//调用方法额定费用
		int callOpStandExpenseValue = WTCAppContextHelper.getWTCParamWithProjectCompat().getIntValue("file_schedule_callopstandexpense", 30000);
		if (callOpStandExpenseValue != 0) {
			args.setCallopStandExpense(callOpStandExpenseValue);
		}
		//排序敏感，不混存
		Boolean booleanEnableSequenceInStore = WTCAppContextHelper.getWTCParamWithProjectCompat().getBoolean("file_schedule_enablesequenceinstore", Boolean.TRUE);
		if (booleanEnableSequenceInStore != null) {
			args.setEnableSequenceInstore(booleanEnableSequenceInStore);
		}
		//自定义校验批量大小
		String stringCusValidateBatchSize = WTCAppContextHelper.getWTCParamWithProjectCompat().getString("file_schedule_cusvalidatebatchsize", "1/2");
		if (WTCStringUtils.isNotEmpty(stringCusValidateBatchSize)) {
			args.setCusValidateBatchSize(stringCusValidateBatchSize);
		}
		//自定义保存队列数据量
		String stringCusQueueSize = WTCAppContextHelper.getWTCParamWithProjectCompat().getString("file_schedule_cus_queue_siz", "1000");
		if (WTCStringUtils.isNotEmpty(stringCusQueueSize)) {
			args.setCusQueueSize(stringCusQueueSize);
		}
	}

	@Override
	public void afterParseBillData(AfterParseBillDataEventArgs args) {
		HRImportPlugin.super.afterParseBillData(args);
	}

	@Override
	public void beforeCallOperation(BeforeCallOperationEventArgs args) {
		// An empty batch returns before the default hook runs; a missing context returns after it,
		// with no type-specific work.
		if (WTCCollections.isEmpty(args.getImportBillDatas())) {
			return;
		}
		HRImportPlugin.super.beforeCallOperation(args);
		ImptPluginContext context = args.getContext();
		if(context == null) {
			return;
		}
		String opType = context.getImporttype();
		// "new" imports copy org and dates from attendance files, "updateandnew" imports reset
		// schedule dates, and any other type gets only the default hook.
		if (NEW.equals(opType)) {
			celNew(args);
		} else if (UPDATE_AND_NEW.equals(opType)) {
			celUpdate(args);
		}

	}

	private void celNew(BeforeCallOperationEventArgs args) {
		List<ImportBillData> billDatas = args.getImportBillDatas();
		final Set<String> attFileNumberSet = Sets.newHashSetWithExpectedSize(10);
		//先取考勤档案编码
		for (ImportBillData billData : billDatas) {
			JSONObject data = billData.getData();
			JSONObject mainEntityData = (JSONObject) data.get(billData.getMainEntityId());
			//获取attfileid.number
			JSONObject attfileObj = (JSONObject) mainEntityData.get("attfileid");
			String attFileNumber = String.valueOf(attfileObj.get("number"));
			attFileNumberSet.add(attFileNumber);
		}
		//再查询考勤档案
		AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
		attFileQueryParam.setSetFileNumber(attFileNumberSet);
		attFileQueryParam.setBeCurrent(Boolean.TRUE);
		attFileQueryParam.setUsableStatus(Sets.newHashSet("0", "-1"));
		List<DynamicObject> attFileDys = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
		// Files are indexed by number, and the first one wins on a duplicate.
		Map<String, DynamicObject> attFileByNumber = attFileDys.stream().collect(Collectors.toMap(dy -> dy.getString("number"), dy -> dy, (a, b) -> a));
		for (Object dynamicObject : args.getDynamicObjects()) {
			DynamicObject dyn = (DynamicObject) dynamicObject;
			String number = dyn.getString("attfileid.number");
			DynamicObject attFileDy = attFileByNumber.get(number);
			if (attFileDy != null) {
				// Time-history is judged from the first bill data's main entity, so one answer
				// applies to the whole batch. Rows of such entities take bsed from the file's
				// startdate and bsled from the history max end date. Every matched row takes the
				// file's org.
				boolean isTimeHis = this.getIsTimeHis(args.getImportBillDatas());
				if (isTimeHis) {
					dyn.set("bsed", attFileDy.getDate("startdate"));
					dyn.set("bsled", WTCHisServiceHelper.getMaxEndDate());
				}
				dyn.set("org", attFileDy.get("org"));
			}
		}
		// Submit operations are passed to resetSubmitOPs with the "_dg" suffix, the same suffix
		// afterLoadEntity and beforeCreateHeaderColumn use.
		AttFileHelper.resetSubmitOPs(args.getSubmitOPs(), "_dg");
	}

	/**
	 *  获取导入实体是否为时序数据。
	 *
	 * @param dataList 待导入的业务数据
	 * @return 是否为时序数据
	 */
	private boolean getIsTimeHis(List<ImportBillData> dataList){
		// Defaults to true when the list is empty or its first element is null.
		boolean isTimeHis = true;
		if (CollectionUtils.isNotEmpty(dataList)) {
			ImportBillData importBillData = dataList.get(0);
			if (null != importBillData) {
				isTimeHis = AttFileScheduleEnum.getIsTimeHisByPageId(importBillData.getMainEntityId());
			}
		}
		return isTimeHis;
	}

	private void celUpdate(BeforeCallOperationEventArgs args) {
		if (LOG.isInfoEnabled()) {
			LOG.info("AttFileScheduleImportUpdatePlugin.beforeCallOperation start ...");
		}

		Map<String, String> submitOPs = args.getSubmitOPs();
		AttFileHelper.resetSubmitOPs(submitOPs, "_dg");
		// Unlike the "new" path, dates are set by resetBaseScheduleDate over all objects rather
		// than copied from attendance files.
		AttFileHelper.resetBaseScheduleDate(args.getDynamicObjects());

		if (LOG.isInfoEnabled()) {
			LOG.info("AttFileScheduleImportUpdatePlugin.beforeCallOperation end ...");
		}
	}


	@Override
	public void afterLoadEntity(AfterLoadEntityEventArgs args) {
		// For "updateandnew", removes every loaded group whose main entity, taken from its first
		// object, is the "_dg" page of a non-time-history schedule type.
		if (UPDATE_AND_NEW.equals(args.getContext().getImporttype())) {
			//移除非时序排期实体
			Iterator<DynamicObject[]> iterator = args.getListDys().iterator();
			while (iterator.hasNext()) {
				DynamicObject[] dys = iterator.next();
				if (dys != null && dys.length > 0) {
					String mainEntityId = dys[0].getDataEntityType().getName();
					AttFileScheduleEnum[] values = AttFileScheduleEnum.values();
					for (AttFileScheduleEnum value : values) {
						if (!value.isTimeHis()
								&& (value.getPageId() + "_dg").equals(mainEntityId)) {
							iterator.remove();
						}
					}
				}
			}
		}
	}

	@Override
	public void afterQueryRefBd(AfterQueryRefBdEventArgs args) {
		args.setDatas(AttFileHelper.filterAuditedBaseData(args.getDatas()));
	}

	@Override
	public void beforeCreateHeaderColumn(BeforeCreateHeaderColumnEventArgs args) {
		//重置导出字段
		List<ExportHeaderWriterFormat> headerWriterFormats = args.getHeaderWriterFormats();
		// Export headers are reset with the "_dg" suffix for every import type, whereas
		// AttFileImportUpdatePlugin resets them only for change imports.
		AttFileHelper.resetExportFields(headerWriterFormats, "_dg");
	}
}
