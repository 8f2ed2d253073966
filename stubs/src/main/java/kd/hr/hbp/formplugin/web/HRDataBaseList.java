// Stand-in for the HR layer's base of base-data list plug-ins: it reloads the list's rows.
package kd.hr.hbp.formplugin.web;

import kd.bos.list.plugin.AbstractListPlugin;
import standin.ListView;

public class HRDataBaseList extends AbstractListPlugin {

    public void reload() {
        ((ListView) getView()).refresh();
    }
}
