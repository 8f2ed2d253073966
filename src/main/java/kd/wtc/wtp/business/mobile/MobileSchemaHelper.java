/*
 * Keeps the bill checkboxes of a mobile rule and its "selectedbill" text in step. The checkboxes are the run-time
 * fields "dynamicap" + the lower-case bill number, one for each bill that the page cache "page_cache_selectedbill"
 * lists; the text holds the numbers of the ticked bills, each wrapped in commas, such as ",K,L,".
 */
package kd.wtc.wtp.business.mobile;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.wtc.wtbs.common.util.WTCStringUtils;

public class MobileSchemaHelper {

    private static final MobileSchemaHelper INSTANCE = new MobileSchemaHelper();

    private static final String PAGE_CACHE_SELECTED_BILL = "page_cache_selectedbill";

    private static final String SEPARATOR = ",";

    public static MobileSchemaHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Writes the numbers of the ticked bills into selectedbill; with none ticked it is emptied.
     */
    public void setDataToSelectBill(IFormView view) {
        IDataModel model = view.getModel();
        DynamicObject dataEntity = model.getDataEntity();
        StringBuilder selectedBill = new StringBuilder();
        for (Map<String, Object> billMap : loadBillMapList(view)) {
            String number = (String) billMap.get("number");
            String key = "dynamicap" + number.toLowerCase();
            if (dataEntity.containsProperty(key) && dataEntity.getBoolean(key)) {
                selectedBill.append(SEPARATOR).append(number);
            }
        }
        model.setValue("selectedbill", selectedBill.length() == 0 ? null : selectedBill.append(SEPARATOR).toString());
    }

    /**
     * Ticks the checkbox of each bill that selectedbill names and clears the others, without change events.
     */
    public void setSelectBillToData(IFormView view) {
        IDataModel model = view.getModel();
        DynamicObject dataEntity = model.getDataEntity();
        String selectedBill = dataEntity.getString("selectedbill");
        model.beginInit();
        for (Map<String, Object> billMap : loadBillMapList(view)) {
            String number = (String) billMap.get("number");
            String key = "dynamicap" + number.toLowerCase();
            if (dataEntity.containsProperty(key)) {
                model.setValue(key, selectedBill != null && selectedBill.contains(SEPARATOR + number + SEPARATOR));
                view.updateView(key);
            }
        }
        model.endInit();
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> loadBillMapList(IFormView view) {
        String selectedBillCache = view.getPageCache().get(PAGE_CACHE_SELECTED_BILL);
        if (WTCStringUtils.isEmpty(selectedBillCache)) {
            return Collections.emptyList();
        }
        return SerializationUtils.fromJsonString(selectedBillCache, List.class);
    }
}
