// Stand-in for the attendance base app's task form settings: what the progress form of a background task shows and
// where it reports when it closes.
package kd.wtc.wtbs.business.formtask;

import java.util.Map;

import kd.bos.form.CloseCallBack;

public class WTCTaskForm {

    private String caption;
    private boolean canStop;
    private boolean canBackground;
    private CloseCallBack closeCallBack;
    private Map<String, Object> customParams;

    /** The progress form takes its type from showProgress instead. */
    public void setType(String type) {
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public boolean isCanStop() {
        return canStop;
    }

    public void setCanStop(boolean canStop) {
        this.canStop = canStop;
    }

    public boolean isCanBackground() {
        return canBackground;
    }

    public void setCanBackground(boolean canBackground) {
        this.canBackground = canBackground;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    /** No click on a task runs here. */
    public void setClickClassName(String clickClassName) {
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }
}
