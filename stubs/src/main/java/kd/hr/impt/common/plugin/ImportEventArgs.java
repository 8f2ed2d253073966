// Stand-in for the HR layer's import events: each carries the context of the import that fires it.
package kd.hr.impt.common.plugin;

import kd.hr.impt.common.dto.ImptPluginContext;

public class ImportEventArgs {

    private final ImptPluginContext context;

    public ImportEventArgs(ImptPluginContext context) {
        this.context = context;
    }

    public ImptPluginContext getContext() {
        return context;
    }
}
