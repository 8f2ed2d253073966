/*
 * Joins the condition dialog to its custom condition control (customcontrolap), in which the user sets how the
 * condition rows combine: logictype (A all, B any, C custom) and logicstr ("T1 and (T2 or T3)"). The control shows
 * the logic of the condition being edited; asked for its data, it answers with a custom event, whose handling
 * numbers the new condition rows, copies the logic into the model, marks the page synchronised (IS_SYN) and runs
 * the operation that asked (kept in the page cache) again.
 */
package kd.wtc.wtp.formplugin.web.incrdecrrules;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.CustomControl;
import kd.bos.form.events.CustomEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

public class IncDecConfCondCusPlugin extends HRDynamicFormBasePlugin {

    private static final String CUSTOM_CONTROL = "customcontrolap";
    private static final String GET_DATA = "getData";
    private static final String CALL_BACK = "cus_callback";

    /**
     * 请求条件控件的数据，控件应答后再执行 callBack 对应的操作
     */
    public static void sendGetDataEvent(IFormView view, String callBack) {
        view.getPageCache().put(CALL_BACK, callBack);
        ((CustomControl) view.getControl(CUSTOM_CONTROL)).setData(Collections.singletonMap("method", GET_DATA));
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter parameter = this.getView().getFormShowParameter();
        Map<String, Object> logic = new HashMap<>(2);
        logic.put("logictype", parameter.getCustomParam("logictype"));
        logic.put("logicstr", parameter.getCustomParam("logicstr"));
        ((CustomControl) this.getControl(CUSTOM_CONTROL)).setData(logic);
    }

    @Override
    public void customEvent(CustomEventArgs args) {
        super.customEvent(args);
        String callBack = this.getPageCache().get(CALL_BACK);
        if (!HRStringUtils.equals(CUSTOM_CONTROL, args.getKey()) || !HRStringUtils.equals(GET_DATA, args.getEventName()) || callBack == null) {
            return;
        }
        this.getPageCache().remove(CALL_BACK);
        JSONObject data = JSON.parseObject(args.getEventArgs());
        IDataModel model = this.getModel();
        DynamicObjectCollection conds = model.getEntryEntity("condsubentryentity");
        // 新条件行按已有最大编号之后依次编号
        int next = conds.stream().map(cond -> cond.getString("limitno")).filter(HRStringUtils::isNotEmpty)
                .mapToInt(no -> Integer.parseInt(no.substring(1))).max().orElse(0) + 1;
        for (int row = 0; row < conds.size(); row++) {
            DynamicObject cond = conds.get(row);
            if (HRStringUtils.isEmpty(cond.getString("limitno"))) {
                model.setValue("limitno", "T" + next++, row);
            }
        }
        model.setValue("logictype", data.getString("logictype"));
        model.setValue("logicstr", data.getString("logicstr"));
        this.getPageCache().put("IS_SYN", "true");
        this.getView().invokeOperation(callBack);
    }
}
