// Stand-in for the attendance base app's attendance file pages: opens a file's detail form (wtp_attfilebase).
package kd.wtc.wtbs.business.web.file;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.IFormPlugin;

public class AttFileBusiness {

    /** Opens the file as a child of the view, telling it its id ("currentObjectPKId"); with an action id, the plug-in hears it close. */
    public static void showAttFileDetailForm(IFormView view, IFormPlugin plugin, String actionId, Object attFileId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtp_attfilebase");
        parameter.setPkId(attFileId);
        parameter.setCustomParam("currentObjectPKId", String.valueOf(attFileId));
        if (actionId != null) {
            parameter.setCloseCallBack(new CloseCallBack(plugin, actionId));
        }
        view.showForm(parameter);
    }
}
