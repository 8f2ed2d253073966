// Stand-in for the platform's database access: global ids come from the in-memory store's id counter.
package kd.bos.db;

import standin.Store;

public class DB {

    public static long genGlobalLongId() {
        return Store.get().newId();
    }
}
