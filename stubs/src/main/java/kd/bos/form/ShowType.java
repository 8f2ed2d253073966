// Stand-in for the platform's ways of showing a form: a modal dialog, a new tab, or inside a container of its parent.
package kd.bos.form;

public enum ShowType {
    Modal, MainNewTabPage, InContainer
}
