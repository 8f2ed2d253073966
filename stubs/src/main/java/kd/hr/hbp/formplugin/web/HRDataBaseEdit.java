// Stand-in for the HR layer's base of base-data edit plug-ins; it adds nothing to the platform's.
package kd.hr.hbp.formplugin.web;

public class HRDataBaseEdit extends HRDynamicFormBasePlugin {
}
