// Stand-in for the platform's session: the forms open in the run, by page id.
package kd.bos.mvc;

import kd.bos.form.IFormView;
import standin.FormView;

public class SessionManager {

    private static final SessionManager CURRENT = new SessionManager();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    /** The open form of the page, or null. */
    public IFormView getView(String pageId) {
        return FormView.page(pageId);
    }
}
