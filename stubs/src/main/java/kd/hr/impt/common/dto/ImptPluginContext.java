// Stand-in for the HR layer's import context: the import type of the template chosen (new, update, updateandnew).
package kd.hr.impt.common.dto;

public class ImptPluginContext {

    private final String importtype;

    public ImptPluginContext(String importtype) {
        this.importtype = importtype;
    }

    public String getImporttype() {
        return importtype;
    }
}
