/*
 * Checks which steps the "wtp_accountsteps" list shows as gray switches open and close: flexible
 * steps hide while the elasticity switch is off, and formula steps hide while their own formula
 * switch is closed.
 */
package kd.wtc.wtp.formplugin.web.accountsteps;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ListView;
import standin.Store;
import standin.TestForms;

class AccountStepsIsBlackListTest {

    @BeforeEach
    void seed() {
        // switches: time evaluation formulas open, quota formulas and flexible hours closed
        TestForms.seed("accountsteps.json");
    }

    private static List<String> listed() {
        return ListView.openList("wtp_accountsteps").getRows().stream().map(r -> r.getString("number")).collect(Collectors.toList());
    }

    @Test
    void hidesFlexibleStepsWhileTheirSwitchIsOffAndFormulaStepsOfEachClosedFormulaSwitch() {
        // In the seeded state, S03 and S05 are hidden.
        assertEquals(Arrays.asList("S01", "S02", "S04", "S06"), listed());
        AccountStepsEditTest.openSwitch("qtformula", 9802L);
        AccountStepsEditTest.openSwitch("elasticity", 9803L);
        assertEquals(Arrays.asList("S01", "S02", "S03", "S04", "S05", "S06"), listed());
        // The two seeds below close a switch by rewriting its record with open false. Closing
        // "formula" hides S02, and then closing "qtformula" also hides S03, so each switch governs
        // its own steps.
        Store.get().seed("{\"wtbs_grayswitch\": [{\"id\": 9801, \"number\": \"formula\", \"open\": false}]}");
        assertEquals(Arrays.asList("S01", "S03", "S04", "S05", "S06"), listed());
        Store.get().seed("{\"wtbs_grayswitch\": [{\"id\": 9802, \"number\": \"qtformula\", \"open\": false}]}");
        assertEquals(Arrays.asList("S01", "S04", "S05", "S06"), listed());
    }
}
