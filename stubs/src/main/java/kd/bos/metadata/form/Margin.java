// Stand-in for the platform's margin metadata of a control.
package kd.bos.metadata.form;

public class Margin {

    /** The bottom margin; the host lays out nothing, so it is not kept. */
    public void setBottom(String bottom) {
    }
}
