/*
 * Helpers of the attendance file pages: the leaders an attendance file's summary card shows.
 */
package kd.wtc.wtp.business.attfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AttFileHelper {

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
