// Stand-in for the HR layer's import event after the base data that the rows name by number are queried.
package kd.hr.impt.common.plugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class AfterQueryRefBdEventArgs {

    private List<DynamicObject> datas;

    public AfterQueryRefBdEventArgs(List<DynamicObject> datas) {
        this.datas = datas;
    }

    public List<DynamicObject> getDatas() {
        return datas;
    }

    public void setDatas(List<DynamicObject> datas) {
        this.datas = datas;
    }
}
