/*
 * Checks on the attendance item fields of the quota configurations before they are saved: each
 * listed field must hold an item, and no two listed fields may hold the same one. A failed check
 * shows a tip on the view and returns true.
 */
package kd.wtc.wtp.formplugin.web.quota;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;

public class QTAttitemService {

    /**
     * 项目未填写时提示，返回 true
     */
    public static boolean checkAttitemEmpty(DynamicObject dataEntity, IFormView view, List<String> pros) {
        List<String> names = new ArrayList<>(pros.size());
        for (String pro : pros) {
            if (dataEntity.getDynamicObject(pro) == null) {
                names.add(getItemName(pro));
            }
        }
        if (names.isEmpty()) {
            return false;
        }
        view.showTipNotification(ResManager.loadKDString("请按要求填写{0}。", "QTAttitemService_0", "wtc-wtp-formplugin",
                String.join("、", names)));
        return true;
    }

    /**
     * 任意两个项目相同时提示，返回 true
     */
    public static boolean checkAttitemEqual(DynamicObject dataEntity, IFormView view, List<String> pros) {
        for (int i = 0; i < pros.size(); i++) {
            DynamicObject item = dataEntity.getDynamicObject(pros.get(i));
            for (int j = i + 1; item != null && j < pros.size(); j++) {
                DynamicObject other = dataEntity.getDynamicObject(pros.get(j));
                if (other != null && item.getPkValue().equals(other.getPkValue())) {
                    view.showTipNotification(ResManager.loadKDString("{0}和{1}不能选择相同的考勤项目。", "QTAttitemService_1",
                            "wtc-wtp-formplugin", getItemName(pros.get(i)), getItemName(pros.get(j))));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 字段对应的项目类别名称：代码相同（可带 key_ 前缀）优先，其次按后缀匹配
     */
    private static String getItemName(String pro) {
        QTAttItemTypeEnum suffixMatch = null;
        for (QTAttItemTypeEnum type : QTAttItemTypeEnum.values()) {
            String code = type.getCode().replaceFirst("^key_", "");
            if (code.equals(pro)) {
                return type.getDesc();
            }
            if (suffixMatch == null && pro.endsWith(code)) {
                suffixMatch = type;
            }
        }
        return suffixMatch == null ? pro : suffixMatch.getDesc();
    }
}
