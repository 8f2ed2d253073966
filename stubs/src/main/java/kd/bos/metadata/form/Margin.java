// Stand-in for the platform's margin metadata of a control.
package kd.bos.metadata.form;

public class Margin {

    private String bottom;

    public void setBottom(String bottom) {
        this.bottom = bottom;
    }
}
