// Stand-in for the HR layer's import event after the records of the rows are made: one group an entity.
package kd.hr.impt.common.plugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.impt.common.dto.ImptPluginContext;

public class AfterLoadEntityEventArgs extends ImportEventArgs {

    private final List<DynamicObject[]> listDys;

    public AfterLoadEntityEventArgs(ImptPluginContext context, List<DynamicObject[]> listDys) {
        super(context);
        this.listDys = listDys;
    }

    public List<DynamicObject[]> getListDys() {
        return listDys;
    }
}
