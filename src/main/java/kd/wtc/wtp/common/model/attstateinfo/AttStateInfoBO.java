/*
 * The settlement state of an attendance file: the last day its attendance is settled to.
 */
package kd.wtc.wtp.common.model.attstateinfo;

import java.util.Date;

public class AttStateInfoBO {

    private final Date storageTo;

    public AttStateInfoBO(Date storageTo) {
        this.storageTo = storageTo;
    }

    public Date getStorageTo() {
        return storageTo;
    }
}
