// Stand-in for the attendance base app's distributed task helper: the task runs at once, here, and its progress form
// (wtc_taskprogress) opens as a child of the form with the task's caption, type, parameters and stop and background
// buttons, at 100%; closing it reports to the close callback.
package kd.wtc.wtbs.business.task.base;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;

public class WTCDistributeTaskHelper {

    public static void showProgress(IFormView view, CloseCallBack closeCallBack, String caption, String type, WTCTaskForm taskForm) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtc_taskprogress");
        parameter.setCaption(caption);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(closeCallBack);
        parameter.setCustomParams(taskForm.getCustomParams());
        view.showForm(parameter);
        IFormView progress = view.getView(parameter.getPageId());
        progress.getModel().setValue("tasktype", type);
        progress.getModel().setValue("progress", 100);
        progress.setVisible(taskForm.isCanStop(), "btnstop");
        progress.setVisible(taskForm.isCanBackground(), "btnbackground");
    }
}
