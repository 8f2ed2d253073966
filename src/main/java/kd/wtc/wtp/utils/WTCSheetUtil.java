/*
 * Builds the opening parameters of the forms the plug-ins show.
 */
package kd.wtc.wtp.utils;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

public class WTCSheetUtil {

    /**
     * 表单打开参数：显示方式、容器（可为空）、表单、关闭回调、自定义参数（可为空）和状态
     */
    public static FormShowParameter showFormParameter(ShowType showType, String targetKey, String formId,
            CloseCallBack closeCallBack, Map<String, Object> customParams, OperationStatus status) {
        // Any argument may be null. A null targetKey and a null status are set on the parameter as
        // they are.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(showType);
        parameter.getOpenStyle().setTargetKey(targetKey);
        parameter.setCloseCallBack(closeCallBack);
        // When customParams is null, the parameter keeps whatever custom parameters it holds by
        // default.
        if (customParams != null) {
            parameter.setCustomParams(customParams);
        }
        parameter.setStatus(status);
        return parameter;
    }
}
