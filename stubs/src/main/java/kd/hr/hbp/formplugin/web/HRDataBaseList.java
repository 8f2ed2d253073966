// Stand-in for the HR layer's base of base-data list plug-ins; it adds nothing to the platform's.
package kd.hr.hbp.formplugin.web;

import kd.bos.list.plugin.AbstractListPlugin;

public class HRDataBaseList extends AbstractListPlugin {
}
