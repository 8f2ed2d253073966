// Stand-in for the platform's request context: the one user of a run (#1) works in the first organisation of the store;
// the session of the run.
package kd.bos.context;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();

    public static RequestContext get() {
        return CURRENT;
    }

    public static RequestContext getOrCreate() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return 1L;
    }

    /** The run's one session. */
    public String getGlobalSessionId() {
        return "session1";
    }

    public long getOrgId() {
        List<DynamicObject> orgs = Store.get().query("bos_org", null, "id");
        return orgs.isEmpty() ? 0L : orgs.get(0).getLong("id");
    }
}
