// Stand-in for the HR layer's import log: the row errors of an import, as the user reads them at its end.
package kd.hr.impt.common.dto;

import java.util.ArrayList;
import java.util.List;

public class ImportLog {

    private final List<ImportRowErrorLog> rowLogs = new ArrayList<>();

    public void writeRowLog(ImportRowErrorLog rowLog) {
        rowLogs.add(rowLog);
    }

    public List<ImportRowErrorLog> getRowLogs() {
        return rowLogs;
    }
}
