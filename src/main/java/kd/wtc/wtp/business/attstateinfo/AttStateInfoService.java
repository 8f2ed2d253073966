/*
 * Settlement states of attendance files (wtp_attstateinfo: the file "attfile" and the day "storageto" its attendance
 * is settled to).
 */
package kd.wtc.wtp.business.attstateinfo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

public class AttStateInfoService {

    private static final AttStateInfoService INSTANCE = new AttStateInfoService();

    public static AttStateInfoService getInstance() {
        return INSTANCE;
    }

    /**
     * 查询考勤档案的结算信息
     */
    public List<AttStateInfoBO> queryAttStateInfoByBoid(List<Long> attFileBoIds) {
        // Only "storageto" is read for the states whose file is among the boids, so a returned
        // item does not say which file it belongs to.
        DynamicObject[] states = new HRBaseServiceHelper("wtp_attstateinfo").query("storageto",
                new QFilter("attfile", "in", attFileBoIds).toArray());
        // A file with no state adds nothing and one with several states adds several, so the list
        // size need not match the number of boids.
        List<AttStateInfoBO> result = new ArrayList<>(states.length);
        for (DynamicObject state : states) {
            result.add(new AttStateInfoBO(state.getDate("storageto")));
        }
        return result;
    }
}
