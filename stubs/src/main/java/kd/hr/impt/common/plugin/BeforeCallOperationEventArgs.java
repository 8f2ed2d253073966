// Stand-in for the HR layer's import event before a batch of records is saved: the operation of each entity,
// the records, the options of each entity's operation and the rows of the batch.
package kd.hr.impt.common.plugin;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImptPluginContext;

public class BeforeCallOperationEventArgs extends ImportEventArgs {

    private final Map<String, String> submitOPs;
    private final Object[] dynamicObjects;
    private final Map<String, OperateOption> operateOptions;
    private final List<ImportBillData> importBillDatas;

    public BeforeCallOperationEventArgs(ImptPluginContext context, Map<String, String> submitOPs, Object[] dynamicObjects,
                                        Map<String, OperateOption> operateOptions, List<ImportBillData> importBillDatas) {
        super(context);
        this.submitOPs = submitOPs;
        this.dynamicObjects = dynamicObjects;
        this.operateOptions = operateOptions;
        this.importBillDatas = importBillDatas;
    }

    public Map<String, String> getSubmitOPs() {
        return submitOPs;
    }

    public Object[] getDynamicObjects() {
        return dynamicObjects;
    }

    public Map<String, OperateOption> getOperateOptions() {
        return operateOptions;
    }

    public List<ImportBillData> getImportBillDatas() {
        return importBillDatas;
    }
}
