// Stand-in for the platform's custom control, whose script runs in the browser: the data sent to it is shown
// as a message; its answers come back to the plug-ins as custom events (the runner's "custom").
package kd.bos.form.control;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IFormView;
import standin.FormView;

public class CustomControl extends Control {

    public CustomControl(String key, IFormView view) {
        super(key, view);
    }

    public void setData(Object data) {
        ((FormView) view).getMessages().add("data to " + getKey() + ": " + JSON.toJSONString(data));
    }
}
