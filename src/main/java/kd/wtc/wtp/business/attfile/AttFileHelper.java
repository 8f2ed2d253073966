/*
 * Helpers of the attendance file pages: whether a file is discarded or stops attendance, the revise records of its
 * versions, the checks of its schedules (the records of each AttFileScheduleEnum entity: the file "attfile" and
 * the dates "bsed" to "bsled") when its effective date is revised, and saving such a revision.
 */
package kd.wtc.wtp.business.attfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.domain.model.newhismodel.api.revise.HisReviseRecordReturnParamBo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtp.common.kdstring.AttFileKDString;

public class AttFileHelper {

    /** The usable status of a discarded file. */
    static final String DISCARD = "-1";
    /** The attendance status of an attendance tag that stops attendance. */
    private static final String STOP_ATTENDANCE = "0";
    /** The business fields of the employee groups attendance files use: general and attendance groups. */
    private static final Set<String> AUTH_EMP_GROUP_TYPES = new HashSet<>(Arrays.asList("0", "1"));

    private static final HRBaseServiceHelper FILE_DAO = new HRBaseServiceHelper("wtp_attfilebase");

    /**
     * 档案已作废时返回提示，否则返回空字符串
     */
    public static String checkAttFileIsDiscard(Long boId) {
        DynamicObject file = boId == null ? null : FILE_DAO.queryOne("usablestatus", new QFilter("id", "=", boId));
        return file != null && DISCARD.equals(file.getString("usablestatus")) ? AttFileKDString.getDiscardTips() : "";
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
                int ended = schedules(schedule, boId, new QFilter("bsled", "<", bsed)).length;
                if (ended > 0) {
                    messages.put(schedule, AttFileKDString.getScheduleSyncFailTips(ended, WTCInteDateUtil.formatDateBySysTzAndUserFmt(bsed)));
                }
            }
            result.put(boId, messages);
        });
        return result;
    }

    /**
     * 修订生效日期对时序排期的影响：之前的数据将被删除或截断，或者最早的数据将提前生效，按档案和排期返回提示
     */
    public static Map<Long, Map<AttFileScheduleEnum, String>> attFileTimeHisScheduleReviseVerify(Map<Long, Date> bsedMap, Map<String, Object> extParam) {
        Map<Long, Map<AttFileScheduleEnum, String>> result = new LinkedHashMap<>(bsedMap.size());
        bsedMap.forEach((boId, bsed) -> {
            Map<AttFileScheduleEnum, String> messages = new LinkedHashMap<>(4);
            for (AttFileScheduleEnum schedule : AttFileScheduleEnum.values()) {
                DynamicObject[] records = schedules(schedule, boId, null);
                int before = schedules(schedule, boId, new QFilter("bsed", "<", bsed)).length;
                if (before > 0) {
                    messages.put(schedule, AttFileKDString.getScheduleCutTips(before));
                } else if (records.length > 0 && schedules(schedule, boId, new QFilter("bsed", "=", bsed)).length == 0) {
                    messages.put(schedule, AttFileKDString.getScheduleAheadTips(WTCInteDateUtil.formatDateBySysTzAndUserFmt(bsed)));
                }
            }
            result.put(boId, messages);
        });
        return result;
    }

    private static DynamicObject[] schedules(AttFileScheduleEnum schedule, Long boId, QFilter filter) {
        return new HRBaseServiceHelper(schedule.getPageId()).query("id", new QFilter[]{new QFilter("attfile", "=", boId), filter});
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
        for (AttFileScheduleEnum schedule : syncSchedule ? AttFileScheduleEnum.values() : new AttFileScheduleEnum[0]) {
            for (DynamicObject record : schedules(schedule, boId, new QFilter("bsed", "=", oldStart))) {
                record.set("bsed", bsed);
                new HRBaseServiceHelper(schedule.getPageId()).updateOne(record);
            }
        }
    }
}
