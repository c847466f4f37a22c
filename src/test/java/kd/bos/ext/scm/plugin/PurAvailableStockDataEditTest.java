/*
 * Tests the setting editor of getAvailableStockData: a blank qtypropertydim fails the check with a
 * message, and a value that is set produces the call text with that value quoted as the argument.
 */
package kd.bos.ext.scm.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EventObject;

import org.junit.jupiter.api.Test;

import kd.bos.ext.scm.TestHost;

class PurAvailableStockDataEditTest {

    @Test
    void refusesABlankDimensionAndWritesTheCall() {
        PurAvailableStockDataEdit edit = new PurAvailableStockDataEdit();
        edit.setView(TestHost.form(TestHost.bill("pur_funcparam", "pur", "qtypropertydim")));
        edit.setFuncId("getAvailableStockData");
        edit.afterCreateNewData(new EventObject(edit));

        StringBuilder message = new StringBuilder();
        // A single space counts as blank.
        edit.getModel().setValue("qtypropertydim", " ");
        assertFalse(edit.checkSetting(message));
        assertEquals("请选择数量字段取值维度。", message.toString());

        edit.getModel().setValue("qtypropertydim", "qty");
        assertTrue(edit.checkSetting(new StringBuilder()));
        // The function id set earlier becomes the call name, and qty becomes the quoted argument.
        assertEquals("getAvailableStockData('qty')", edit.getSetting());
    }
}
