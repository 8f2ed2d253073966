// Stand-in for the platform's id generator: ids come from the in-memory store's counter.
package kd.bos.id;

import standin.Store;

public class ID {

    public static long genLongId() {
        return Store.get().newId();
    }
}
