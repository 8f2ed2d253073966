// Stand-in for the platform's transactions: one transaction at a time on the in-memory store, joined by later callers.
package kd.bos.db.tx;

public class TX {

    static final ThreadLocal<TXHandle> RUNNING = new ThreadLocal<>();

    /** Joins the transaction that runs, or begins one. */
    public static TXHandle required() {
        TXHandle running = RUNNING.get();
        if (running == null) {
            running = new TXHandle();
            RUNNING.set(running);
        }
        running.depth++;
        return running;
    }
}
