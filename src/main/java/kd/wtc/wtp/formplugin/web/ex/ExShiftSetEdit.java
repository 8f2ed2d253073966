/*
 * The punch-card sub form (wtp_exshiftset) of the exception configuration form, shown in a
 * container of its parent: it takes its exception attribute and rule rows from the parameters the
 * parent passes (the rows of one punch card, or another sub form's data when the sub forms move up
 * a slot), and a new sub form starts with one empty row.
 */
package kd.wtc.wtp.formplugin.web.ex;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.FormShowParameter;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class ExShiftSetEdit extends HRDataBaseEdit {

    private static final String ENTRY = "entryentity";

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter parameter = this.getView().getFormShowParameter();
        IDataModel model = this.getModel();
        model.beginInit();
        model.setValue("exattribute", parameter.getCustomParam("exAttributeId"));
        DynamicObject nextSheet = parameter.getCustomParam("nextsheet");
        // 刷新时取父页面当前的分录，首次打开时取父页面按打卡内容分组的分录
        List<DynamicObject> rows = parameter.getCustomParam("exentryentitydata") != null
                ? parameter.getCustomParam("exentryentitydata") : parameter.getCustomParam("nextsheetview");
        if (nextSheet != null) {
            for (IDataEntityProperty property : nextSheet.getDataEntityType().getProperties()) {
                if (!(property instanceof EntryProp) && !"id".equals(property.getName())) {
                    model.setValue(property.getName(), nextSheet.get(property.getName()));
                }
            }
            rows = nextSheet.getDynamicObjectCollection(ENTRY);
        } else if (rows != null && !rows.isEmpty()) {
            model.setValue("punchcardshow", rows.get(0).get("punchcard"));
            model.setValue("dealtypeshow", rows.get(0).get("dealtype"));
            model.setValue("originalitemshowtwo", rows.get(0).get("originalitem"));
        }
        if (rows == null || rows.isEmpty()) {
            if (parameter.getCustomParam("new") != null) {
                model.createNewEntryRow(ENTRY);
            }
        } else {
            for (DynamicObject source : rows) {
                int row = model.createNewEntryRow(ENTRY);
                for (IDataEntityProperty property : model.getEntryRowEntity(ENTRY, row).getDataEntityType().getProperties()) {
                    if (source.containsProperty(property.getName()) && !"id".equals(property.getName()) && !"seq".equals(property.getName())) {
                        model.setValue(property.getName(), source.get(property.getName()), row);
                    }
                }
            }
        }
        model.endInit();
    }
}
