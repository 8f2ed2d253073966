// Stand-in for the platform's form metadata cache: a form's configuration, its caption being the metadata's "name".
package kd.bos.form;

import kd.bos.dataentity.entity.LocaleString;
import standin.FormMeta;

public class FormMetadataCache {

    /** The form's configuration, or null when there is no such form. */
    public static FormConfig getFormConfig(String formId) {
        try {
            return new FormConfig(new LocaleString(FormMeta.get(formId).getJson().getString("name")));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
