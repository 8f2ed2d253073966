// Stand-in for the platform's list plug-in base: a form plug-in that also sets the filter and order of the list.
package kd.bos.list.plugin;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractListPlugin extends AbstractFormPlugin {

    public void setFilter(SetFilterEvent event) {
    }
}
