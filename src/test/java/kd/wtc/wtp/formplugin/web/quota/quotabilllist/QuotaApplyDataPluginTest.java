/*
 * Tests the form that shows a bill's stored application data. The test serializes a BillApply with
 * Java serialization and stores its Base64 text as package_tag for two packages. It then opens the
 * form with a billid custom param, and only the V0001 package must appear, as the map text of the
 * BillApply.
 */
package kd.wtc.wtp.formplugin.web.quota.quotabilllist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Base64;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.wtc.wtbs.common.deduction.BillApply;
import standin.FormView;
import standin.Store;

class QuotaApplyDataPluginTest {

    /**
     * Opens the form with no record pk; the bill to show comes only from the billid custom param.
     */
    private static FormView open(long billId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtp_qtapplystr");
        parameter.setCustomParam("billid", billId);
        return FormView.open(parameter, null);
    }

    @Test
    void showsTheApplicationOfVersionV0001AndNothingOfAnotherVersion() throws IOException {
        BillApply apply = new BillApply();
        apply.put("billno", "A");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(apply);
        }
        // The same Base64 text goes to both packages, so only the version can make them show
        // differently.
        String tag = Base64.getEncoder().encodeToString(bytes.toByteArray());
        Store.reset();
        Store.get().seed("{\"wtp_qtbillpackage\": [{\"billid\": 100, \"version\": \"V0001\", \"package_tag\": \"" + tag + "\"},"
                + " {\"billid\": 101, \"version\": \"V0002\", \"package_tag\": \"" + tag + "\"}]}");
        // The field must hold the BillApply's map-style text, here {billno=A}.
        assertEquals("{billno=A}", open(100L).getModel().getValue("largetextfield"));
        // Bill 101's package has version V0002, so the field stays null.
        assertNull(open(101L).getModel().getValue("largetextfield"));
    }
}
