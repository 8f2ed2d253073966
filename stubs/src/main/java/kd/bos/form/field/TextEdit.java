// Stand-in for the platform's text field control, created by a plug-in and bound to a view afterwards.
package kd.bos.form.field;

public class TextEdit extends FieldEdit {

    public TextEdit() {
        super(null, null);
    }
}
