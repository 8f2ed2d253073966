// Stand-in for the attendance base app's application structure of a bill: the parts of what the bill applied for,
// by name; it is stored serialized in the bill's deduction package.
package kd.wtc.wtbs.common.deduction;

import java.util.LinkedHashMap;

public class BillApply extends LinkedHashMap<String, Object> {

    private static final long serialVersionUID = 1L;
}
