/*
 * Services of the vacation base settings.
 */
package kd.wtc.wtp.business.vacation;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class VaBaseSetService {

    /** 休假场景 */
    private static final String VA_SCENE = "va";

    /**
     * 休假场景可用的人员信息字段：字段配置id -> 名称
     */
    public Map<String, LocaleString> parseVaSceneRule() {
        // Loads only id and name of the scene field configurations whose scene is the vacation
        // scene.
        DynamicObject[] fieldCfgs = new HRBaseServiceHelper("wtbd_scenefieldcfg")
                .query("id,name", new QFilter("scene", "=", VA_SCENE).toArray());
        // The map keeps the order the query returns, and its capacity is sized to the number of
        // rows.
        Map<String, LocaleString> result = new LinkedHashMap<>(fieldCfgs.length);
        for (DynamicObject fieldCfg : fieldCfgs) {
            // The name is read as a plain string and wrapped in a LocaleString, so the map holds
            // one text per configuration id.
            result.put(fieldCfg.getString("id"), new LocaleString(fieldCfg.getString("name")));
        }
        return result;
    }
}
