// Stand-in for the platform's entity state: which properties of one entity were changed by the business.
package kd.bos.dataentity.entity;

import java.util.Arrays;

public class DataEntityState {

    private boolean[] bizChanged;

    DataEntityState(int size) {
        this.bizChanged = new boolean[size];
    }

    public void setBizChanged(int index, boolean changed) {
        if (index >= bizChanged.length) {
            bizChanged = Arrays.copyOf(bizChanged, index + 1);
        }
        bizChanged[index] = changed;
    }

    public boolean isBizChanged(int index) {
        return index < bizChanged.length && bizChanged[index];
    }

    public boolean isChanged() {
        for (boolean changed : bizChanged) {
            if (changed) {
                return true;
            }
        }
        return false;
    }

    public void clearChanged() {
        bizChanged = new boolean[bizChanged.length];
    }
}
