// Stand-in for the HR layer's import event before the validators run on the parsed rows.
package kd.hr.impt.common.plugin;

import java.util.List;

import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImptPluginContext;

public class BeforeValidateEventArgs extends ImportEventArgs {

    private final List<ImportBillData> billDatas;

    public BeforeValidateEventArgs(ImptPluginContext context, List<ImportBillData> billDatas) {
        super(context);
        this.billDatas = billDatas;
    }

    public List<ImportBillData> getBillDatas() {
        return billDatas;
    }
}
