/*
 * Tests the editor of the available-quantity validation parameter. On new data, for the bill named
 * in MetaContext, it fills four combos: the core entity, the links between core and edited bill in
 * either direction whose definelink id is 3DNB1TJBXL99, the core bill's write-back fields, and the
 * edited bill's quantity fields. The last two come from IPurAvailableStockBasicQtyService.
 * Changing the core entity refreshes the link and core field combos. checkValidation reports each
 * missing required field in one tip, show and save round-trip the JSON, and im_other gets no core
 * entity and empty combos.
 */
package kd.bos.ext.scm.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collection;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.scm.TestHost;
import kd.bos.form.field.ComboEdit;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.validation.CustValidation;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;

class VerifyAvailableParamPluginTest {
    /**
     * These are the four combo fields, in the same order for the param type and the controls.
     */
    private static final String[] COMBOS = {"coreentitydim", "linkbillconfig", "coreqtyfield", "qtyfield"};
    private final VerifyAvailableParamPlugin editor = new VerifyAvailableParamPlugin();
    private FormView view;

    @BeforeEach
    void host() {
        TestHost.reset();
        // The service answers the same lists for any entity: receivebaseqty as the write-back
        // field and basicqty as the quantity field.
        DispatchServiceHelper.register("IPurAvailableStockBasicQtyService", new Object() {
            public Collection<String> getTargetWriteProperty(String entityNumber) {
                return List.of("receivebaseqty");
            }

            public Collection<String> getAvailableQtyField(String entityNumber) {
                return List.of("basicqty");
            }
        });
        // pur_order holds receivebaseqty in its billentry entry and scp_order holds it in its
        // header, and both show it as a core qty item.
        TestHost.bill("pur_order", "pur", "billno", "billentry.qty", "billentry.receivebaseqty");
        TestHost.bill("scp_order", "scp", "receivebaseqty");
        TestHost.bill("pur_receipt", "pur", "materialentry.qty", "materialentry.basicqty");
        TestHost.bill("im_other", "im");
        MainEntityType ref = new MainEntityType("ref", "ref", "bos");
        // Each link is an id, a source, a target and a definelink id; L3 differs from L1 only by
        // definelink, and L4 starts from scp_order.
        String[][] links = {{"L1", "pur_order", "pur_receipt", "3DNB1TJBXL99"}, {"L2", "pur_receipt", "pur_order", "3DNB1TJBXL99"},
            {"L3", "pur_order", "pur_receipt", "OTHER"}, {"L4", "scp_order", "pur_receipt", "3DNB1TJBXL99"}};
        for (String[] link : links) {
            BusinessDataServiceHelper.save(new DynamicObject(new MainEntityType("pbd_linkbillnode", "", "pbd")).set("id", link[0])
                    .set("number", "N" + link[0]).set("sourceentity", new DynamicObject(ref).set("id", link[1]))
                    .set("targetentity", new DynamicObject(ref).set("id", link[2])).set("definelink", new DynamicObject(ref).set("id", link[3])));
        }
    }

    private void open(String entity) {
        // Registers metadata meta-<entity>, so MetaContext below names the edited bill by that id.
        MetadataDao.register("meta-" + entity, entity, null);
        view = TestHost.form(TestHost.bill("param", "pur", COMBOS), new ComboEdit(COMBOS[0]), new ComboEdit(COMBOS[1]),
                new ComboEdit(COMBOS[2]), new ComboEdit(COMBOS[3]));
        view.getFormShowParameter().setCustomParam("MetaContext", List.of(List.of(Map.of("Id", "meta-" + entity, "Key", entity))));
        editor.setView(view);
        editor.afterCreateNewData(new EventObject(editor));
    }

    private String items(String combo) {
        return ((ComboEdit) view.getControl(combo)).getComboItems().toString();
    }

    @Test
    void fillsTheCombosFromTheCoreEntityAndItsLinks() {
        open("pur_receipt");
        // For pur_receipt the core entity defaults to pur_order, its only item.
        assertEquals("pur_order", view.getModel().getValue("coreentitydim"));
        assertEquals("[pur_order name(pur_order)=pur_order]", items("coreentitydim"));
        // L1 and L2 link pur_order and pur_receipt in opposite directions; L3 has another
        // definelink, and L4 has another core bill.
        assertEquals("[NL1=L1, NL2=L2]", items("linkbillconfig"));
        assertEquals("[receivebaseqty name(receivebaseqty)=receivebaseqty]", items("coreqtyfield"));
        assertEquals("[basicqty name(basicqty)=basicqty]", items("qtyfield"));

        // With scp_order as the core only L4 is left, and the core field combo is unchanged
        // because the service answers receivebaseqty for any bill.
        editor.propertyChanged(new PropertyChangedArgs(view.getModel().getProperty("coreentitydim"), new ChangeData("scp_order")));
        assertEquals("[NL4=L4]", items("linkbillconfig"));
        assertEquals("[receivebaseqty name(receivebaseqty)=receivebaseqty]", items("coreqtyfield"));
    }

    @Test
    void checksRoundTripsAndIgnoresOtherApps() {
        open("pur_receipt");
        // An empty parameter leaves the three required fields unset.
        editor.show(new CustValidation(null));
        StringBuilder message = new StringBuilder();
        assertFalse(editor.checkValidation(message));
        // Each message ends with a tab and a newline, and all of them go into one tip; qtyfield is
        // not among them, so it is not required.
        assertEquals(List.of("核心单据维度配置未填写。\t\n关联单据配置未填写。\t\n核心单据基本数量字段未填写。\t\n"), view.getTips());

        // qtyfield is null here, and the check still passes.
        String json = "{\"coreentitydim\":\"pur_order\",\"coreqtyfield\":\"receivebaseqty\",\"linkbillconfig\":\"L1\",\"qtyfield\":null}";
        editor.show(new CustValidation(json));
        assertTrue(editor.checkValidation(new StringBuilder()));
        CustValidation saved = new CustValidation(null);
        editor.save(saved);
        assertEquals(json, saved.getParameter());

        // A new view for im_other, of app im.
        open("im_other");
        assertNull(view.getModel().getValue("coreentitydim"));
        assertEquals("[]", items("coreentitydim"));
        assertEquals("[]", items("linkbillconfig"));
    }
}
