/*
 * Checks of attendance files before a page on them opens.
 */
package kd.wtc.wtp.business.attfile;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtp.common.kdstring.AttFileKDString;

/**
 * Singleton checker that maps each attendance file boid to the reasons why its adjustment page
 * cannot open.
 */
public class AttFileCheckService {

    private static final AttFileCheckService INSTANCE = new AttFileCheckService();

    public static AttFileCheckService getInstance() {
        return INSTANCE;
    }

    /**
     * 校验考勤档案能否打开调整页面：档案不存在或已作废时不能调整，按档案boid返回提示
     */
    public Map<Long, List<String>> checkAdjustShow(List<Long> boIds) {
        // Only failing boids get an entry, so an empty map means every file passed.
        Map<Long, List<String>> errMap = new HashMap<>(boIds.size());
        for (Long boId : boIds) {
            // One query per boid, reading only "usablestatus"; a repeated boid is queried again
            // and writes the same tip over its own entry.
            DynamicObject file = AttFileQueryServiceImpl.getInstance().queryOneAttFile("usablestatus", boId);
            if (file == null) {
                errMap.put(boId, Collections.singletonList(AttFileKDString.getNoFileTips()));
            } else if (AttFileHelper.isDiscard(file)) {
                errMap.put(boId, Collections.singletonList(AttFileKDString.getDiscardTips()));
            }
        }
        return errMap;
    }
}
