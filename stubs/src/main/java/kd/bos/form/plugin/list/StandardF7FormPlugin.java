// Stand-in for the platform's base of the plug-ins of lookup (F7) list forms; it adds nothing to the list plug-in's.
package kd.bos.form.plugin.list;

import kd.bos.list.plugin.AbstractListPlugin;

public class StandardF7FormPlugin extends AbstractListPlugin {
}
