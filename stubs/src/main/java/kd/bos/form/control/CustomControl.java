// Stand-in for the platform's custom control, drawn by the front end. Data set to it is what it shows (the view's
// state "condition", which the user edits); a request ({"method": name, ...}) is answered at once with a custom event
// of that name whose arguments are the request's other fields and the shown data, as JSON.
package kd.bos.form.control;

import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.form.IFormView;
import kd.bos.form.events.CustomEventArgs;
import standin.FormView;

public class CustomControl extends Control {

    public CustomControl(String key, IFormView view) {
        super(key, view);
    }

    public void setData(Object data) {
        FormView form = (FormView) view;
        if (!(data instanceof Map) || !((Map<?, ?>) data).containsKey("method")) {
            form.setState("condition", getKey(), JSON.toJSONString(data));
            return;
        }
        JSONObject answer = new JSONObject((Map<String, Object>) data);
        String method = (String) answer.remove("method");
        Object shown = form.getState("condition", getKey());
        if (shown != null) {
            answer.putAll(JSON.parseObject(shown.toString()));
        }
        form.customEvent(new CustomEventArgs(this, getKey(), method, answer.toJSONString()));
    }
}
