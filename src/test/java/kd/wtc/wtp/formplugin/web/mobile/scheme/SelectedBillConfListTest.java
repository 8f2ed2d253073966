/*
 * The wtp_selectedbillcnf list sorts its rows by workspace and then by index, opens the preset row
 * read-only and other rows editable, and deletes the wtbd_billtype record whose id matches each
 * deleted config.
 */
package kd.wtc.wtp.formplugin.web.mobile.scheme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import standin.ListView;
import standin.Store;

class SelectedBillConfListTest {

    @Test
    void rowsSortByWorkspaceThenIndexPresetsOpenReadOnlyAndDeletesTakeTheirBillTypes() {
        Store.reset();
        Store.get().seed(("{'wtp_selectedbillcnf': [{'id': 1, 'number': 'TB', 'workspace': 'B', 'index': 1},"
                + " {'id': 2, 'number': 'L', 'workspace': 'A', 'index': 2}, {'id': 3, 'number': 'K', 'workspace': 'A', 'index': 1, 'issyspreset': true}],"
                + " 'wtbd_billtype': [{'id': 1}, {'id': 2}, {'id': 9}]}").replace('\'', '"'));
        ListView list = ListView.openList("wtp_selectedbillcnf");
        // K (A, index 1) and L (A, index 2) come before TB (B, index 1), so workspace outranks
        // index.
        assertEquals(Arrays.asList("K", "L", "TB"), list.getRows().stream().map(row -> row.getString("number")).collect(Collectors.toList()));

        list.clickHyperLink("number", 0);
        list.clickHyperLink("number", 1);
        // Children open in click order: child 0 is the preset K, shown in VIEW status, and child 1
        // is L, shown in EDIT status.
        assertEquals(OperationStatus.VIEW, list.getChildren().get(0).getFormShowParameter().getStatus());
        assertEquals(OperationStatus.EDIT, list.getChildren().get(1).getFormShowParameter().getStatus());

        // Rows 1 and 2 are L (id 2) and TB (id 1), so bill types 1 and 2 are deleted, while type 9
        // matches no config and stays.
        list.select(1, 2);
        assertTrue(list.invokeOperation("delete").isSuccess());
        assertEquals(1, list.getRows().size());
        assertNull(Store.get().find("wtbd_billtype", 1L));
        assertNull(Store.get().find("wtbd_billtype", 2L));
        assertNotNull(Store.get().find("wtbd_billtype", 9L));
    }
}
