// Stand-in for the attendance base app's constants of application configurations: the numbers of the preset ones.
package kd.wtc.wtbs.wtp.constants;

import java.util.Arrays;
import java.util.List;

public interface SelectedBillConfConstants {

    /** The numbers of the application configurations the system presets (stubs/README.md). */
    List<String> SYSPRESET_BILL_NUMBERS = Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K");
}
