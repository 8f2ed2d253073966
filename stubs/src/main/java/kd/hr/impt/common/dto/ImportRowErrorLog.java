// Stand-in for the HR layer's row error of an import: the sheet, the rows and the message.
package kd.hr.impt.common.dto;

public class ImportRowErrorLog {

    private final String text;

    public ImportRowErrorLog(String sheetName, int startIndex, int endIndex, String tips, ImportLog importLog) {
        this.text = sheetName + " row " + startIndex + (endIndex == startIndex ? "" : "-" + endIndex) + ": " + tips;
    }

    @Override
    public String toString() {
        return text;
    }
}
