// Stand-in for the HR layer's import event before the template's header is made: its columns.
package kd.hr.impt.common.plugin;

import java.util.List;

import kd.hr.hies.business.export.ExportHeaderWriterFormat;
import kd.hr.impt.common.dto.ImptPluginContext;

public class BeforeCreateHeaderColumnEventArgs extends ImportEventArgs {

    private final List<ExportHeaderWriterFormat> headerWriterFormats;

    public BeforeCreateHeaderColumnEventArgs(ImptPluginContext context, List<ExportHeaderWriterFormat> headerWriterFormats) {
        super(context);
        this.headerWriterFormats = headerWriterFormats;
    }

    public List<ExportHeaderWriterFormat> getHeaderWriterFormats() {
        return headerWriterFormats;
    }
}
