/*
 * Tests the quota data check form opened with a billentryid. It lists the quota line detail linked
 * to that entry's deal through wtp_qtbeddetail (fid to the deal id, qtsummarydetail to the line
 * detail), together with the deal's dates, deduction source and applied value.
 */
package kd.wtc.wtp.formplugin.web.quota.quotabilllist;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import standin.FormView;
import standin.Store;
import standin.Values;

class QuotaDataCheckPluginTest {

    @Test
    void listsTheEntrysQuotaLineBesideItsDatesSourceAndAppliedValue() {
        Store.reset();
        Store.get().seed("{\"wtp_qttype\": [{\"id\": 30, \"name\": \"Annual\"}],"
                + " \"wtp_qtlinedetail\": [{\"id\": 91, \"qttype\": 30, \"ownvalue\": 10, \"usablevalue\": 7, \"usedvalue\": 2, \"freezevalue\": 1}],"
                + " \"wtp_qtbillentrydeal\": [{\"id\": 50, \"billentryid\": 70, \"startdate\": \"2025-03-10\", \"enddate\": \"2025-03-11\","
                + " \"entryentity\": [{\"deductsource\": \"usable\", \"dapplyvalue\": 2}]}, {\"id\": 51, \"billentryid\": 71}, {\"id\": 52, \"billentryid\": 72}],"
                + " \"wtp_qtbeddetail\": [{\"fid\": 51, \"qtsummarydetail\": 91}, {\"fid\": 50, \"qtsummarydetail\": 91}]}");
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtp_quotadatacheck");
        // The entry is found through the billentryid custom param, not through the record pk,
        // which is null.
        parameter.setCustomParam("billentryid", 70L);
        FormView view = FormView.open(parameter, null);
        // Entry 70 reaches one line detail, so the grid holds one row.
        assertEquals(1, view.getModel().getEntryEntity("entryentity").size());
        DynamicObject row = view.getModel().getEntryRowEntity("entryentity", 0);
        // timefield1 is expected to carry the deal's end date, 2025-03-11.
        assertEquals("2025-03-11", Values.format(row.getDate("timefield1")));
        assertEquals("usable", row.getString("combofield"));
        assertEquals("2J", row.getString("textfield"));
        assertEquals("Annual", row.getString("textfield1"));
        // The applied value comes from the deduction row (2), and the usable value from the line
        // detail (7).
        assertEquals(0, new BigDecimal(2).compareTo(row.getBigDecimal("integerfield")));
        assertEquals(0, new BigDecimal(7).compareTo(row.getBigDecimal("integerfield2")));
        // an entry without a quota detail lists nothing
        parameter.setCustomParam("billentryid", 72L);
        assertEquals(0, FormView.open(parameter, null).getModel().getEntryEntity("entryentity").size());
    }
}
