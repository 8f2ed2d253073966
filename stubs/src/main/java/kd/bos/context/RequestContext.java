// Stand-in for the platform's request context: the session of the user at work; here one session, user #1 in the
// organisation bos_org #1.
package kd.bos.context;

public class RequestContext {

    private static final RequestContext SESSION = new RequestContext();

    public static RequestContext get() {
        return SESSION;
    }

    public long getCurrUserId() {
        return 1L;
    }

    public long getOrgId() {
        return 1L;
    }
}
