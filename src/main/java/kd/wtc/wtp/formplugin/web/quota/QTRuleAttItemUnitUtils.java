/*
 * Checks that every attendance item referenced by a quota rule uses the same unit as the rule's
 * quota type, and reports mismatches on the form. Item ids are gathered in two passes: single
 * reference fields on four sub-configurations, then the rows of the generation configuration's
 * entry. Each id is recorded with the configurations that name it. All items are then loaded in
 * one query, and each item's unit is compared with the item code of the quota type's unit enum.
 * The only shared state is the static map of column names, which is read-only after class
 * initialisation.
 */
package kd.wtc.wtp.formplugin.web.quota;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.enums.quota.QTTypleUnitEnum;

/**
 * @Description: 定额来源项目单位校验
 **/
public class QTRuleAttItemUnitUtils {

    /**
     * Localized display names keyed by configuration property key, filled once in the static block
     * and used as the first placeholder of the mismatch message.
     */
    private static final Map<String, String> QT_RULE_ENTRY_COLUMN_NAME_MAP = Maps.newHashMap();

    static {
        QT_RULE_ENTRY_COLUMN_NAME_MAP.put(QTRuleConstants.QT_GEN_CONFIG, ResManager.loadKDString("生成配置", "QTCalRulePlugin_2", "wtc-wtp-formplugin"));
        QT_RULE_ENTRY_COLUMN_NAME_MAP.put(QTRuleConstants.QT_USE_CONFIG, ResManager.loadKDString("使用配置", "QTCalRulePlugin_3", "wtc-wtp-formplugin"));
        QT_RULE_ENTRY_COLUMN_NAME_MAP.put(QTRuleConstants.QT_OVERDRAW, ResManager.loadKDString("透支配置", "QTCalRulePlugin_4", "wtc-wtp-formplugin"));
        QT_RULE_ENTRY_COLUMN_NAME_MAP.put(QTRuleConstants.QT_CARRY_DOWN, ResManager.loadKDString("结转配置", "QTCalRulePlugin_5", "wtc-wtp-formplugin"));
        QT_RULE_ENTRY_COLUMN_NAME_MAP.put(QTRuleConstants.TO_CONVERT, ResManager.loadKDString("离职折算", "QTCalRulePlugin_6", "wtc-wtp-formplugin"));
    }

    /**
     * check attitem unit & quota type unit
     * @param dataEntity data entity
     * @param view view
     * @return if attItemUnit and QT type unit is same return false
     */
    public static boolean checkAttItemUnit(DynamicObject dataEntity, IFormView view) {
        // 收集该定额规则所有配置中配置的项目
        Set<Long> itemIds = Sets.newHashSetWithExpectedSize(16);
        // fileKey -> itemFileKey
        Map<String, List<String>> configItemFiles = Maps.newHashMapWithExpectedSize(16);
        // The generation configuration is left out here because its items sit on entry rows, not
        // directly on the sub-object. Each listed field is read through a path such as
        // "qtoverdraw.rawodvalue.id".
        configItemFiles.put(QTRuleConstants.QT_USE_CONFIG, QTRuleConstants.QT_USE_CONFIG_ITEM_FILE);
        configItemFiles.put(QTRuleConstants.QT_OVERDRAW, QTRuleConstants.QT_OVERDRAW_ITEM_FILE);
        configItemFiles.put(QTRuleConstants.QT_CARRY_DOWN, QTRuleConstants.QT_CARRY_DOWN_ITEM_FILE);
        configItemFiles.put(QTRuleConstants.TO_CONVERT, QTRuleConstants.TO_CONVERT_ITEM_FILE);
        DynamicObject qtType = dataEntity.getDynamicObject(QTRuleConstants.QT_TYPE);
        // an attItem maybe config in multi config entity
        Map<Long, Map<String, String>> itemNameMap = new HashMap<>();
        for (Map.Entry<String, List<String>> entry : configItemFiles.entrySet()) {
            String fileKey = entry.getKey();
            for (String attItemFile : entry.getValue()) {
                // A zero id means the reference is empty, so that field is skipped.
                long attItemId = dataEntity.getLong(fileKey + "." + attItemFile + "." + "id");
                String attItemName = dataEntity.getString(fileKey + "." + attItemFile + "." + "name");
                if (0L != attItemId) {
                    itemIds.add(attItemId);
                    // Builds itemNameMap as item id → (configuration key → item name). An item used
                    // in several configurations keeps one entry per configuration, so each
                    // configuration can be reported separately. A repeat within one configuration
                    // overwrites the same key.
                    Map<String, String> map = (itemNameMap.get(attItemId) == null) ? new HashMap<>() : itemNameMap.get(attItemId);
                    map.put(fileKey, attItemName);
                    itemNameMap.put(attItemId, map);
                }
            }
        }
        DynamicObject genConfig = dataEntity.getDynamicObject(QTRuleConstants.QT_GEN_CONFIG);
        // Each entry row holds the five generation item fields, read relative to the row, so the
        // path carries no configuration prefix.
        DynamicObjectCollection genConfigEntry = genConfig.getDynamicObjectCollection(QTRuleConstants.ENTRYENTITY);
        // 生成配置（考勤项目集合）
        for (DynamicObject dynamicObject : genConfigEntry) {
            for (String attItemFile : QTRuleConstants.QT_GEN_CONFIG_ITEM_FILE) {
                long attItemId = dynamicObject.getLong(attItemFile + "." + "id");
                String attItemName = dynamicObject.getString(attItemFile + "." + "name");
                if (0L != attItemId) {
                    itemIds.add(attItemId);
                    Map<String, String> map = (itemNameMap.get(attItemId) == null) ? new HashMap<>() : itemNameMap.get(attItemId);
                    map.put(QTRuleConstants.QT_GEN_CONFIG, attItemName);
                    itemNameMap.put(attItemId, map);
                }
            }
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbd_attitem");
        // One batch load with an "in" filter over all collected ids, instead of one query per
        // item.
        DynamicObject[] attItems = serviceHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", itemIds)});
        for (DynamicObject attItem : attItems) {
            String qtTypleUnit = qtType.getString("unit");
            // When the quota type's unit code maps to no enum value, the condition below is never
            // true, so no item is checked and the method returns false.
            QTTypleUnitEnum qtTypleUnitEnum = QTTypleUnitEnum.getEnumByCode(qtTypleUnit);
            // 校验考勤项目的单位和定额类型的单位是否一致
            String itemTypleUnit = attItem.getString("unit");
            if (qtTypleUnitEnum != null && !qtTypleUnitEnum.getItemCode().equals(itemTypleUnit)) {
                // Looks up by the loaded item's id; this matches because the same ids were used as
                // keys of itemNameMap.
                Map<String, String> nameMap = itemNameMap.get(attItem.getLong("id"));
                if (nameMap != null) {
                    for (Map.Entry<String, String> entry : nameMap.entrySet()) {
                        String configName = QT_RULE_ENTRY_COLUMN_NAME_MAP.get(entry.getKey());
                        String itemNameTemp = entry.getValue();
                        String qtTypleName = qtType.getString("name");
                        // Shows one notification for each configuration that uses the mismatched
                        // item, filling in the configuration name, item name, quota type name and
                        // the unit description.
                        view.showErrorNotification(ResManager.loadKDString("{0}“{1}”项目的单位和“{2}”定额类型的单位“{3}”不一致，请统一后再保存。",
                                "QTCalRulePlugin_7", "wtc-wtp-formplugin",
                                configName, itemNameTemp, qtTypleName, qtTypleUnitEnum.getDesc()));
                    }
                    // Returns after the first mismatched item, so later items are not reported in
                    // the same call. True means a mismatch was found.
                    return Boolean.TRUE;
                }
            }
        }
        // Reached when every loaded item's unit matches, or when the unit enum lookup failed.
        return Boolean.FALSE;
    }
}
