/*
 * Builds the opening parameter of a child form: how and where it shows, its close callback,
 * custom parameters and status.
 */
package kd.wtc.wtp.utils;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

public class WTCSheetUtil {

    /**
     * @param showType  打开方式
     * @param targetKey 容器标识（嵌入容器时）
     * @param formId    表单标识
     * @param callBack  关闭回调
     * @param params    自定义参数，可为空
     * @param status    页面状态
     */
    public static FormShowParameter showFormParameter(ShowType showType, String targetKey, String formId,
            CloseCallBack callBack, Map<String, Object> params, OperationStatus status) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(showType);
        parameter.getOpenStyle().setTargetKey(targetKey);
        parameter.setCloseCallBack(callBack);
        if (params != null) {
            parameter.setCustomParams(params);
        }
        parameter.setStatus(status);
        return parameter;
    }
}
