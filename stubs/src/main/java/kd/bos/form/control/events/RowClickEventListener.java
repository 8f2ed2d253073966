// Stand-in for the platform's listener of entry grid row clicks; the host has no row clicks, so it hears nothing.
package kd.bos.form.control.events;

public interface RowClickEventListener {
}
