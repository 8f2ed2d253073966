// Stand-in for the HR layer's import event before the start page lists the import templates: their conditions.
package kd.hr.impt.common.plugin;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class BeforeShowTemplateSelectListEventArgs {

    private List<QFilter> qFilterList;

    public BeforeShowTemplateSelectListEventArgs(List<QFilter> qFilterList) {
        this.qFilterList = qFilterList;
    }

    public List<QFilter> getqFilterList() {
        return qFilterList;
    }

    public void setqFilterList(List<QFilter> qFilterList) {
        this.qFilterList = qFilterList;
    }
}
