// Stand-in for the attendance base app's bill types: the name a bill type is shown under.
package kd.wtc.wtbs.common.enums.bill;

import kd.bos.dataentity.resource.ResManager;

public enum BillTypeEnum {

    EVECTIONBILL("出差", "BillTypeEnum_evection");

    private final String billName;
    private final String key;

    BillTypeEnum(String billName, String key) {
        this.billName = billName;
        this.key = key;
    }

    public String getBillName() {
        return ResManager.loadKDString(billName, key, "wtc-wtbs-common");
    }
}
