// Stand-in for the platform's click on an entry grid cell.
package kd.bos.form.control.events;

import java.util.EventObject;

public class CellClickEvent extends EventObject {

    public CellClickEvent(Object source) {
        super(source);
    }
}
