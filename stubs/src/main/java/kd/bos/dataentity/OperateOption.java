// Stand-in for the platform's operation options: named variables an operation is invoked with.
package kd.bos.dataentity;

import java.util.Map;
import java.util.TreeMap;

public class OperateOption {

    private final Map<String, String> variables = new TreeMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    /** The variables, as the runner shows them: {name=value, ...}. */
    @Override
    public String toString() {
        return variables.toString();
    }
}
