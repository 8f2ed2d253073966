// Stand-in for the platform's control style metadata.
package kd.bos.metadata.form;

public class Style {

    /** The margin; the host lays out nothing, so it is not kept. */
    public void setMargin(Margin margin) {
    }
}
