/*
 * Tests the editor of the business tracking operation parameter. On new data it fills the config
 * combo with enabled pbd_executetracking records whose entries name the edited entity, each shown
 * as name(number), and fills the entry combo with that entity's entries. Its check requires a
 * config and a show form, and show and save round-trip the JSON.
 */
package kd.bos.ext.scm.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.ext.scm.TestHost;
import kd.bos.form.field.ComboEdit;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.operation.CustOperationParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class BusinessTrackingParamPluginTest {

    @Test
    void listsTheEntityConfigsAndEntriesAndRoundTripsItsJson() {
        TestHost.reset();
        // pur_order has two entries, billentry and subentry, and both appear in the entry combo.
        TestHost.bill("pur_order", "pur", "billno", "billentry.qty", "subentry.qty");
        MainEntityType tracking = TestHost.bill("pbd_executetracking", "pbd", "entryentity.sourceentity");
        MainEntityType ref = new MainEntityType("ref", "ref", "bos");
        // Each row is an id, an enabled flag and a source entity; only T1 and T4 are both enabled
        // and on pur_order, T2 is disabled and T3 is on sm_order.
        Object[][] configs = {{"T1", true, "pur_order"}, {"T2", false, "pur_order"}, {"T3", true, "sm_order"}, {"T4", true, "pur_order"}};
        for (Object[] config : configs) {
            DynamicObject saved = new DynamicObject(tracking).set("id", config[0]).set("number", "N" + config[0])
                    .set("name", "C" + config[0]).set("enable", config[1]);
            // Each config gets two entries for the same source, yet it appears once in the combo.
            for (int i = 0; i < 2; i++) {
                saved.getDynamicObjectCollection("entryentity").addNew().set("sourceentity", new DynamicObject(ref).set("id", config[2]));
            }
            BusinessDataServiceHelper.save(saved);
        }
        // m-order points to m-master, and both are registered for pur_order, so the combos resolve
        // to pur_order although the context key is pur_order_ext.
        MetadataDao.register("m-order", "pur_order", "m-master");
        MetadataDao.register("m-master", "pur_order", null);
        FormView view = TestHost.form(TestHost.bill("param", "pbd", "executeconfig", "showformid", "entrynumber"),
                new ComboEdit("executeconfig"), new ComboEdit("entrynumber"));
        // MetaContext is a list of lists of maps that carry the edited metadata's Id and Key.
        view.getFormShowParameter().setCustomParam("MetaContext", List.of(List.of(Map.of("Id", "m-order", "Key", "pur_order_ext"))));
        BusinessTrackingParamPlugin editor = new BusinessTrackingParamPlugin();
        editor.setView(view);
        editor.afterCreateNewData(new EventObject(editor));
        assertEquals("[CT1(NT1)=T1, CT4(NT4)=T4]", ((ComboEdit) view.getControl("executeconfig")).getComboItems().toString());
        assertEquals("[billentry name(billentry)=billentry, subentry name(subentry)=subentry]",
                ((ComboEdit) view.getControl("entrynumber")).getComboItems().toString());

        StringBuilder message = new StringBuilder();
        // The new editor has neither a config nor a show form, so the check fails and appends both
        // required-field messages in that order.
        assertFalse(editor.check(message));
        assertEquals("执行关系配置为必录，必须设置值。关系展示表单为必录，必须设置值。", message.toString());
        String json = "{\"executetrackingid\":\"T1\",\"entrynumber\":\"billentry\",\"showformid\":\"pbd_businesstracker\"}";
        editor.show(new CustOperationParameter(json));
        assertTrue(editor.check(new StringBuilder()));
        CustOperationParameter saved = new CustOperationParameter(null);
        editor.save(saved);
        // Saving writes back the same JSON text, with its keys in the same order.
        assertEquals(json, saved.getParameter());
    }
}
