// Stand-in for the HR layer's base of form plug-ins; it adds nothing to the platform's.
package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

public class HRDynamicFormBasePlugin extends AbstractFormPlugin {
}
