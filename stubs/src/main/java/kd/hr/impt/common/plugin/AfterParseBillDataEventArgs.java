// Stand-in for the HR layer's import event after the rows of the file are parsed.
package kd.hr.impt.common.plugin;

import kd.hr.impt.common.dto.ImptPluginContext;

public class AfterParseBillDataEventArgs extends ImportEventArgs {

    public AfterParseBillDataEventArgs(ImptPluginContext context) {
        super(context);
    }
}
