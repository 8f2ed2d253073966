/*
 * Helpers of the attendance file pages: the imports of files and of their schedules.
 */
package kd.wtc.wtp.business.attfile;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hies.business.export.ExportHeaderWriterFormat;
import kd.hr.impt.common.dto.ImportBillData;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;

public class AttFileHelper {

    private static final String ATT_FILE = "wtp_attfilebase";

    /** The base data records an import may refer to: those that are audited (status C) or have no status. */
    public static List<DynamicObject> filterAuditedBaseData(List<DynamicObject> datas) {
        return datas.stream().filter(dy -> !dy.containsProperty("status") || "C".equals(dy.getString("status")))
                .collect(Collectors.toList());
    }

    /** Adds the employment query of a file with a person: the person's number and the file's employee, if any. */
    public static void getDepQueryParamList(List<Map<String, Object>> queryList, DynamicObject fileDy) {
        DynamicObject person = fileDy.getDynamicObject("person");
        if (person == null) {
            return;
        }
        Map<String, Object> param = Maps.newHashMapWithExpectedSize(2);
        param.put("number", person.getString("number"));
        if (fileDy.getDynamicObject("employee") != null) {
            param.put("employee", fileDy.getDynamicObject("employee").getPkValue());
        }
        queryList.add(param);
    }

    /** Drops the org columns of the schedule entities (their pages with the suffix): a schedule takes the org of its file. */
    public static void resetExportFields(List<ExportHeaderWriterFormat> headerWriterFormats, String suffix) {
        headerWriterFormats.removeIf(header -> "org".equals(header.getFieldKey()) && isSchedule(header.getEntityId(), suffix));
    }

    /**
     * Points each row at the current version of its attendance file (the row's own number, or the number of its
     * "attfileid"): a file row changes that version, and each schedule of the row takes the file's org.
     */
    public static void resetImportOpAndScheduleOrgID(List<ImportBillData> billDatas) {
        for (ImportBillData billData : billDatas) {
            JSONObject data = billData.getData();
            JSONObject main = data.getJSONObject(billData.getMainEntityId());
            boolean isFile = ATT_FILE.equals(billData.getMainEntityId());
            JSONObject fileRef = isFile ? main : main.getJSONObject("attfileid");
            DynamicObject fileDy = fileRef == null ? null : queryCurrentFile(fileRef.getString("number"));
            if (fileDy == null) {
                continue;
            }
            if (isFile) {
                main.put("id", fileDy.getPkValue());
            }
            DynamicObject org = fileDy.getDynamicObject("org");
            for (String entityId : data.keySet()) {
                if (isSchedule(entityId, "") || isSchedule(entityId, "_dg")) {
                    JSONObject orgRef = new JSONObject();
                    orgRef.put("number", org == null ? null : org.getString("number"));
                    data.getJSONObject(entityId).put("org", org == null ? null : orgRef);
                }
            }
        }
    }

    /** Schedule entities (their pages with the suffix) are submitted; other entities keep their operation. */
    public static void resetSubmitOPs(Map<String, String> submitOPs, String suffix) {
        submitOPs.replaceAll((entityId, op) -> isSchedule(entityId, suffix) ? "submit" : op);
    }

    /** A changed schedule of a time-history type runs from its effective date to the end of time. */
    public static void resetBaseScheduleDate(Object[] dynamicObjects) {
        for (Object dynamicObject : dynamicObjects) {
            DynamicObject dy = (DynamicObject) dynamicObject;
            if (AttFileScheduleEnum.getIsTimeHisByPageId(dy.getDataEntityType().getName())) {
                dy.set("bsled", WTCHisServiceHelper.getMaxEndDate());
            }
        }
    }

    private static boolean isSchedule(String entityId, String suffix) {
        for (AttFileScheduleEnum value : AttFileScheduleEnum.values()) {
            if ((value.getPageId() + suffix).equals(entityId)) {
                return true;
            }
        }
        return false;
    }

    private static DynamicObject queryCurrentFile(String number) {
        AttFileQueryParam param = new AttFileQueryParam(false);
        param.setSetFileNumber(Sets.newHashSet(number));
        param.setBeCurrent(Boolean.TRUE);
        List<DynamicObject> files = AttFileQueryServiceImpl.getInstance().queryAttFiles(param);
        return files.isEmpty() ? null : files.get(0);
    }
}
