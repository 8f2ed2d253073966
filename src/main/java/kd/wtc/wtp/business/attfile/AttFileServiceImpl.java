/*
 * Pages of an attendance file: its header, the summary card of the file (wtp_attfilesummary) shown in a container.
 */
package kd.wtc.wtp.business.attfile;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public class AttFileServiceImpl {

    private static final AttFileServiceImpl INSTANCE = new AttFileServiceImpl();

    public static AttFileServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * 在页面的容器中打开档案头部：任职ID和档案ID作为卡片的参数
     */
    public void openFileHeader(IFormView view, long empPosOrgRelId, Long attFileId, String targetKey) {
        // The summary card form opens inside the container named by targetKey on the given view,
        // not as a window of its own.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtp_attfilesummary");
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(targetKey);
        // Both ids travel in the one custom param "customvariables", so the card must read them
        // from that map; attFileId is a boxed Long and may be null, while the employment id is
        // always a value.
        Map<String, Object> variables = new HashMap<>(2);
        variables.put("empposorgrel", empPosOrgRelId);
        variables.put("attfileid", attFileId);
        parameter.setCustomParam("customvariables", variables);
        // The view shows the card at once.
        view.showForm(parameter);
    }
}
