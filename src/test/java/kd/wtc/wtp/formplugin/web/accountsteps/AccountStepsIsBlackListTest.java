package kd.wtc.wtp.formplugin.web.accountsteps;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ListView;
import standin.Store;

class AccountStepsIsBlackListTest {

    @BeforeEach
    void seed() throws IOException {
        // switches: time evaluation formulas open, quota formulas and flexible hours closed
        Store.reset();
        Store.get().seed(new String(Files.readAllBytes(Paths.get("example/accountsteps.json")), StandardCharsets.UTF_8));
    }

    private static List<String> listed() {
        return ListView.openList("wtp_accountsteps").getRows().stream().map(r -> r.getString("number")).collect(Collectors.toList());
    }

    @Test
    void hidesFlexibleStepsWhileTheirSwitchIsOffAndFormulaStepsOfEachClosedFormulaSwitch() {
        assertEquals(Arrays.asList("S01", "S02", "S04", "S06"), listed());
        AccountStepsEditTest.openSwitch("qtformula", 9802L);
        AccountStepsEditTest.openSwitch("elasticity", 9803L);
        assertEquals(Arrays.asList("S01", "S02", "S03", "S04", "S05", "S06"), listed());
        Store.get().seed("{\"wtbs_grayswitch\": [{\"id\": 9801, \"number\": \"formula\", \"open\": false}]}");
        assertEquals(Arrays.asList("S01", "S03", "S04", "S05", "S06"), listed());
        Store.get().seed("{\"wtbs_grayswitch\": [{\"id\": 9802, \"number\": \"qtformula\", \"open\": false}]}");
        assertEquals(Arrays.asList("S01", "S04", "S05", "S06"), listed());
    }
}
