// Stand-in for the HR layer's import event after the start page loads: the parameters it passes on and its choices.
package kd.hr.impt.common.plugin;

import kd.hr.impt.common.dto.ImptPluginContext;

public class AfterLoadStartPageEventArgs extends ImportEventArgs {

    private final String pageId;
    private String extParams;
    private boolean enableSelectModelView = true;
    private boolean enableSelectModelItem = true;

    public AfterLoadStartPageEventArgs(ImptPluginContext context, String pageId) {
        super(context);
        this.pageId = pageId;
    }

    /** The page the import was started from. */
    public String getPageId() {
        return pageId;
    }

    public String getExtParams() {
        return extParams;
    }

    public void setExtParams(String extParams) {
        this.extParams = extParams;
    }

    public boolean isEnableSelectModelView() {
        return enableSelectModelView;
    }

    public void setEnableSelectModelView(boolean enableSelectModelView) {
        this.enableSelectModelView = enableSelectModelView;
    }

    public boolean isEnableSelectModelItem() {
        return enableSelectModelItem;
    }

    public void setEnableSelectModelItem(boolean enableSelectModelItem) {
        this.enableSelectModelItem = enableSelectModelItem;
    }
}
