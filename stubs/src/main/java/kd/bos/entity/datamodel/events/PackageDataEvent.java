// Stand-in for the platform's event of a list cell being filled: its column (the source), the row's record and the value
// shown, which a plug-in may change (an operation column shows a list of OperationColItem).
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.list.column.ColumnDesc;

public class PackageDataEvent extends EventObject {

    private final DynamicObject rowData;
    private final Object formatValue;

    public PackageDataEvent(ColumnDesc column, DynamicObject rowData, Object formatValue) {
        super(column);
        this.rowData = rowData;
        this.formatValue = formatValue;
    }

    public DynamicObject getRowData() {
        return rowData;
    }

    public Object getFormatValue() {
        return formatValue;
    }
}
