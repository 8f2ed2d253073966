// Stand-in for the platform's entity state: which properties of one entity were changed by the business.
package kd.bos.dataentity.entity;

import java.util.Arrays;

public class DataEntityState {

    private boolean[] bizChanged;
    private boolean changed;

    DataEntityState(int size) {
        this.bizChanged = new boolean[size];
    }

    public void setBizChanged(int index, boolean changed) {
        if (index >= bizChanged.length) {
            bizChanged = Arrays.copyOf(bizChanged, index + 1);
        }
        bizChanged[index] = changed;
    }

    /** Marks each property whose bit is set in the flags (bit i of flags[i / 64] for property i) as changed, the others not. */
    public void setBizChangeFlags(long[] flags) {
        for (int i = 0; i < bizChanged.length; i++) {
            bizChanged[i] = i / 64 < flags.length && (flags[i / 64] >> (i % 64) & 1L) != 0;
        }
    }

    /** Marks the entity as a whole as changed, or not. */
    public void setBizChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean isBizChanged(int index) {
        return index < bizChanged.length && bizChanged[index];
    }

    public boolean isChanged() {
        if (changed) {
            return true;
        }
        for (boolean changed : bizChanged) {
            if (changed) {
                return true;
            }
        }
        return false;
    }

    public void clearChanged() {
        changed = false;
        bizChanged = new boolean[bizChanged.length];
    }
}
