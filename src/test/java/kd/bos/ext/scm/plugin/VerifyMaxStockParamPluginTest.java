/*
 * Checks VerifyMaxStockParamPlugin as an editor that loads a CustValidation's JSON parameter into
 * its form on show, writes the form back as JSON on save and, in checkValidation, requires the
 * dimension field. The test sets the view before any of these calls.
 */
package kd.bos.ext.scm.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.ext.scm.TestHost;
import kd.bos.metadata.entity.validation.CustValidation;

class VerifyMaxStockParamPluginTest {

    @Test
    void defaultsToOrderLeavesABlankAssistFieldOutAndRequiresTheDimension() {
        VerifyMaxStockParamPlugin editor = new VerifyMaxStockParamPlugin();
        editor.setView(TestHost.form(TestHost.bill("param", "pur", "verifybasicqtydim", "assistfield")));
        CustValidation validation = new CustValidation("{}");
        editor.show(validation);
        // The empty "{}" is expected to save as the order dimension, with the blank assist field
        // left out.
        editor.getModel().setValue("assistfield", "");
        editor.save(validation);
        assertEquals("{\"verifybasicqtydim\":\"order\"}", validation.getParameter());

        editor.show(new CustValidation("{\"verifybasicqtydim\":\"warehouse\",\"assistfield\":\"stock\"}"));
        assertTrue(editor.checkValidation(new StringBuilder()));
        editor.save(validation);
        assertEquals("{\"verifybasicqtydim\":\"warehouse\",\"assistfield\":\"stock\"}", validation.getParameter());

        // A lone space counts as blank, so the check fails.
        editor.getModel().setValue("verifybasicqtydim", " ");
        StringBuilder message = new StringBuilder();
        assertFalse(editor.checkValidation(message));
        assertEquals("校验基本数量维度。\t\n", message.toString());
    }
}
