// Stand-in for the platform's data model of a bill form; the host's standin.DataModel does the work.
package kd.bos.mvc.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import standin.DataModel;
import standin.FormView;

public class BillModel extends DataModel {

    public BillModel(FormView view, MainEntityType type) {
        super(view, type);
    }

    public DynamicObject getEntryEntity(String entryKey, int row) {
        return getEntryRowEntity(entryKey, row);
    }
}
