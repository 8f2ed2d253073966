/*
 * Shared rules for the attendance items of the quota configurations: an item may be offered and
 * kept only when it took effect for the first time ("firstbsed") on or before the configuration's
 * effective date ("bsed").
 */
package kd.wtc.wtp.formplugin.web.quota;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtp.utils.AttPlanUtils;

public class QTAttItemFilterUtils {

    /**
     * 配置项的控件与其考勤项目类别
     */
    public static class QTControlInfo {
        private final String key;
        private final QTAttItemTypeEnum type;

        public QTControlInfo(String key, QTAttItemTypeEnum type) {
            this.key = key;
            this.type = type;
        }

        public String getKey() {
            return key;
        }

        public QTAttItemTypeEnum getType() {
            return type;
        }
    }

    /**
     * 按生效日期过滤可选的项目
     */
    public static QFilter getQTConfigItemFilter(Date bsed) {
        return new QFilter("firstbsed", "<=", bsed);
    }

    /**
     * 校验所选项目的首次生效日期不晚于生效日期；通过时返回 null，否则返回提示
     */
    public static String checkFirstBSED(DynamicObject dataEntity, QTControlInfo[] ctrlArr) {
        List<String> names = new ArrayList<>(ctrlArr.length);
        for (QTControlInfo ctrl : ctrlArr) {
            if (!AttPlanUtils.validateBesd(dataEntity, null, ctrl.getKey())) {
                names.add(ctrl.getType().getDesc());
            }
        }
        if (names.isEmpty()) {
            return null;
        }
        return ResManager.loadKDString("{0}在生效日期尚未生效，请重新选择。", "QTAttItemFilterUtils_0", "wtc-wtp-formplugin",
                String.join("、", names));
    }
}
