// Stand-in for the attendance base app's person-range service: the condition JSON of a record of a form is kept in
// wtbd_perfilterconfig, one record per form (metanumber) and record id (basedataid).
package kd.wtc.wtbs.business.personfilter;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PersonFilterServiceImpl {

    private static final PersonFilterServiceImpl INSTANCE = new PersonFilterServiceImpl();

    public static PersonFilterServiceImpl getInstance() {
        return INSTANCE;
    }

    public void updateConfig(String metaNumber, String conditions, Long baseDataId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbd_perfilterconfig");
        DynamicObject config = helper.queryOne("id", new QFilter[]{new QFilter("metanumber", "=", metaNumber),
                new QFilter("basedataid", "=", baseDataId)});
        if (config == null) {
            config = helper.generateEmptyDynamicObject();
            config.set("metanumber", metaNumber);
            config.set("basedataid", baseDataId);
        }
        config.set("conditions", conditions);
        helper.saveOne(config);
    }
}
