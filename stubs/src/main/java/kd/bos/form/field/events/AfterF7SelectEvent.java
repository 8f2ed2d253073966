// Stand-in for the platform's after-lookup event: a record picked in a base data lookup (F7) was set into the field.
package kd.bos.form.field.events;

import java.util.EventObject;

public class AfterF7SelectEvent extends EventObject {

    public AfterF7SelectEvent(Object source) {
        super(source);
    }
}
