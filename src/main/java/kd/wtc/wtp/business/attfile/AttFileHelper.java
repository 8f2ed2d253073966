/*
 * Helpers of the attendance file pages: whether a file is discarded or stops attendance, the revise records of its
 * versions, the checks of its schedules (the records of each AttFileScheduleEnum entity: the file "attfile" and
 * the dates "bsed" to "bsled") when its effective date is revised, and saving such a revision; the imports of files
 * and of their schedules (the pages of AttFileScheduleEnum with the suffix "_dg"); the leaders a file's summary card
 * shows.
 */
package kd.wtc.wtp.business.attfile;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.domain.model.newhismodel.api.revise.HisReviseRecordReturnParamBo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hies.business.export.ExportHeaderWriterFormat;
import kd.hr.impt.common.dto.ImportBillData;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.common.kdstring.AttFileKDString;

public class AttFileHelper {

    /** The usable status of a discarded file. */
    private static final String DISCARD = "-1";
    /** The attendance status of an attendance tag that stops attendance. */
    private static final String STOP_ATTENDANCE = "0";
    /** The business fields of the employee groups attendance files use: general and attendance groups. */
    private static final Set<String> AUTH_EMP_GROUP_TYPES = new HashSet<>(Arrays.asList("0", "1"));

    private static final String ATT_FILE = "wtp_attfilebase";

    private static final HRBaseServiceHelper FILE_DAO = new HRBaseServiceHelper(ATT_FILE);

    /**
     * 档案已作废时返回提示，否则返回空字符串
     */
    public static String checkAttFileIsDiscard(Long boId) {
        DynamicObject file = boId == null ? null : AttFileQueryServiceImpl.getInstance().queryOneAttFile("usablestatus", boId);
        return isDiscard(file) ? AttFileKDString.getDiscardTips() : "";
    }

    /** The file (its "usablestatus" read) is there and discarded. */
    static boolean isDiscard(DynamicObject file) {
        return file != null && DISCARD.equals(file.getString("usablestatus"));
    }

    /**
     * 页面打开的档案（参数boid）已作废时返回提示
     */
    public static String checkIsDiscard(IFormView view) {
        return checkAttFileIsDiscard(view.getFormShowParameter().getCustomParam("boid"));
    }

    public static Set<String> getAuthEmpGroupType() {
        return AUTH_EMP_GROUP_TYPES;
    }

    /**
     * 档案的考勤标签为停止考勤
     */
    public static boolean isStopAttendance(DynamicObject file) {
        return STOP_ATTENDANCE.equals(file.getString("atttag.attendstatus"));
    }

    /**
     * 档案各版本的修订记录（hbp_reviserecord）
     */
    public static HrApiResponse<List<HisReviseRecordReturnParamBo>> obtainReviseRecordByBoId(Long boId) {
        DynamicObject[] records = new HRBaseServiceHelper("hbp_reviserecord").query("versionid, reviserecord",
                new QFilter("entitynumber", "=", "wtp_attfilebase").and("boid", "=", boId).toArray());
        List<HisReviseRecordReturnParamBo> data = new ArrayList<>(records.length);
        for (DynamicObject record : records) {
            HisReviseRecordReturnParamBo bo = new HisReviseRecordReturnParamBo();
            bo.setVersionId(record.getLong("versionid"));
            bo.setReviseRecord(record.getString("reviserecord"));
            data.add(bo);
        }
        return HrApiResponse.success(data);
    }

    /**
     * 档案有排期数据
     */
    public static boolean existScheduleData(Set<Long> boIds) {
        for (AttFileScheduleEnum schedule : AttFileScheduleEnum.values()) {
            if (new HRBaseServiceHelper(schedule.getPageId()).queryOne("id", new QFilter("attfile", "in", boIds)) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * 修订生效日期时同步排期的校验：新的生效日期之前已失效的排期数据无法同步，按档案和排期返回提示
     */
    public static Map<Long, Map<AttFileScheduleEnum, String>> attFileScheduleReviseVerify(Map<Long, Date> bsedMap, Map<String, Object> extParam) {
        Map<Long, Map<AttFileScheduleEnum, String>> result = new LinkedHashMap<>(bsedMap.size());
        bsedMap.forEach((boId, bsed) -> {
            Map<AttFileScheduleEnum, String> messages = new LinkedHashMap<>(4);
            for (AttFileScheduleEnum schedule : AttFileScheduleEnum.values()) {
                int ended = schedules(new HRBaseServiceHelper(schedule.getPageId()), boId, new QFilter("bsled", "<", bsed)).length;
                if (ended > 0) {
                    messages.put(schedule, AttFileKDString.getScheduleSyncFailTips(ended, WTCInteDateUtil.formatDateBySysTzAndUserFmt(bsed)));
                }
            }
            result.put(boId, messages);
        });
        return result;
    }

    /**
     * 修订生效日期对时序排期的影响：之前的数据将被删除或截断，或者最早的数据将提前生效，按档案和时序排期返回提示
     */
    public static Map<Long, Map<AttFileScheduleEnum, String>> attFileTimeHisScheduleReviseVerify(Map<Long, Date> bsedMap, Map<String, Object> extParam) {
        Map<Long, Map<AttFileScheduleEnum, String>> result = new LinkedHashMap<>(bsedMap.size());
        bsedMap.forEach((boId, bsed) -> {
            Map<AttFileScheduleEnum, String> messages = new LinkedHashMap<>(4);
            for (AttFileScheduleEnum schedule : AttFileScheduleEnum.values()) {
                if (!schedule.isTimeHis()) {
                    continue;
                }
                DynamicObject[] records = schedules(new HRBaseServiceHelper(schedule.getPageId()), boId, null);
                int before = 0;
                boolean sameStart = false;
                for (DynamicObject record : records) {
                    Date start = record.getDate("bsed");
                    before += start != null && bsed != null && start.compareTo(bsed) < 0 ? 1 : 0;
                    sameStart |= start == null ? bsed == null : bsed != null && start.compareTo(bsed) == 0;
                }
                if (before > 0) {
                    messages.put(schedule, AttFileKDString.getScheduleCutTips(before));
                } else if (records.length > 0 && !sameStart) {
                    messages.put(schedule, AttFileKDString.getScheduleAheadTips(WTCInteDateUtil.formatDateBySysTzAndUserFmt(bsed)));
                }
            }
            result.put(boId, messages);
        });
        return result;
    }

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

    private static DynamicObject[] schedules(HRBaseServiceHelper scheduleDao, Long boId, QFilter filter) {
        return scheduleDao.query("id,bsed", new QFilter[]{new QFilter("attfile", "=", boId), filter});
    }

    /**
     * 保存修订的生效日期：版本的生效日期和档案（各版本）的开始日期；同步排期时，从原开始日期生效的排期数据改从新日期生效
     */
    public static void saveReviseInfo(Long fileVid, Date bsed, boolean syncSchedule) {
        DynamicObject version = FILE_DAO.loadSingle(fileVid);
        long boId = version.getLong("boid");
        Date oldStart = version.getDate("startdate");
        for (DynamicObject file : FILE_DAO.query("", new QFilter("boid", "=", boId).toArray())) {
            file.set("startdate", bsed);
            if (file.getLong("id") == fileVid || file.getLong("sourcevid") == fileVid) {
                file.set("bsed", bsed);
            }
            FILE_DAO.updateOne(file);
        }
        if (syncSchedule) {
            for (AttFileScheduleEnum schedule : AttFileScheduleEnum.values()) {
                HRBaseServiceHelper scheduleDao = new HRBaseServiceHelper(schedule.getPageId());
                for (DynamicObject record : schedules(scheduleDao, boId, new QFilter("bsed", "=", oldStart))) {
                    record.set("bsed", bsed);
                    scheduleDao.updateOne(record);
                }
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
        AttFileQueryParam param = new AttFileQueryParam();
        param.setSetFileNumber(Sets.newHashSet(number));
        param.setAttStatus(null);
        return AttFileQueryServiceImpl.getInstance().queryOneAttFiles(param);
    }

    /** The direct superiors of each department employment (hrpi_empsuprel), as "superior.name" and "superior.headsculpture". */
    public static Map<Long, List<Map<String, Object>>> getDirectSuperiorByDepempId(List<Long> depempIds) {
        DynamicObject[] relations = new HRBaseServiceHelper("hrpi_empsuprel").query("depemp.id,superior.name,superior.headsculpture",
                new QFilter("depemp", "in", depempIds).toArray());
        Map<Long, List<Map<String, Object>>> superiors = new HashMap<>(depempIds.size());
        for (DynamicObject relation : relations) {
            Map<String, Object> superior = new HashMap<>(2);
            superior.put("superior.name", relation.getString("superior.name"));
            superior.put("superior.headsculpture", relation.getString("superior.headsculpture"));
            superiors.computeIfAbsent(relation.getLong("depemp.id"), id -> new ArrayList<>()).add(superior);
        }
        return superiors;
    }

    /** The main persons in charge of the administrative organisations (haos_orgcharge), as "name" and "headsculpture". */
    public static List<Map<String, Object>> getMainChargeByOrg(List<Long> orgIds) {
        DynamicObject[] charges = new HRBaseServiceHelper("haos_orgcharge").query("person.name,person.headsculpture",
                new QFilter[]{new QFilter("adminorg", "in", orgIds), new QFilter("ismain", "=", Boolean.TRUE)});
        List<Map<String, Object>> heads = new ArrayList<>(charges.length);
        for (DynamicObject charge : charges) {
            Map<String, Object> head = new HashMap<>(2);
            head.put("name", charge.getString("person.name"));
            head.put("headsculpture", charge.getString("person.headsculpture"));
            heads.add(head);
        }
        return heads;
    }
}
