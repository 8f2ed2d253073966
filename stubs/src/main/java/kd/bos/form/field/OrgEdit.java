// Stand-in for the platform's organisation field control: a base data field on organisations (bos_org).
package kd.bos.form.field;

import kd.bos.form.IFormView;

public class OrgEdit extends BasedataEdit {

    public OrgEdit(String key, IFormView view) {
        super(key, view);
    }
}
