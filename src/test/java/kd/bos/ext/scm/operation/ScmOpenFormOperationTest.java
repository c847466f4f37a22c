/*
 * Tests the operation that, for the pur_order rows it is given, opens the form named by metadata
 * id in the parameter JSON and fills its custom params from formulas over those rows. The model
 * type picks the kind of show parameter: bill gives a BillShowParameter, list gives a
 * ListShowParameter carrying the bill form id, form and report open the form, and dialog shows
 * nothing here. Show type and target key come from the JSON, and the show type is modal when none
 * is given. A multi param collects one value per row, a single param keeps the last row's value,
 * and a param with an empty formula is dropped.
 */
package kd.bos.ext.scm.operation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.function.FunctionManage;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.scm.TestHost;
import kd.bos.ext.scm.func.ScMultiJointDataChannelConfig;
import kd.bos.ext.scm.service.ScmOpenFormService;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.mvc.bill.BillModel;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;

class ScmOpenFormOperationTest {
    /**
     * There are five params: single and multi over billno, one with an empty formula that must not
     * appear, and single and multi over customer.name, which reads through the referenced object.
     */
    private static final String PARAMS = "\"customParams\":[{\"key\":\"no\",\"formula\":\"billno\",\"multi\":false},"
            + "{\"key\":\"nos\",\"formula\":\"billno\",\"multi\":true},{\"key\":\"skip\",\"formula\":\"\"},"
            + "{\"key\":\"cust\",\"formula\":\"customer.name\",\"multi\":false},{\"key\":\"custs\",\"formula\":\"customer.name\",\"multi\":true}]";
    private DynamicObject[] bills;

    @BeforeEach
    void host() {
        TestHost.reset();
        MetadataDao.register("meta-receipt", "pur_receipt", null);
        // pur_order's customer field holds a bd_customer object, so customer.name formulas reach
        // its name.
        MainEntityType order = TestHost.bill("pur_order", "pur", "billno", "customer");
        MainEntityType customer = TestHost.bill("bd_customer", "bd", "name");
        bills = new DynamicObject[]{new DynamicObject(order).set("id", 100L).set("billno", "PO-1")
                .set("customer", new DynamicObject(customer).set("name", "Ann")),
            new DynamicObject(order).set("id", 101L).set("billno", "PO-2")
                .set("customer", new DynamicObject(customer).set("name", "Bob"))};
        // Saves both bills so they exist in the data store, which reset emptied, as well as in the
        // rows passed to the operation.
        for (DynamicObject bill : bills) {
            BusinessDataServiceHelper.save(bill);
        }
    }

    /**
     * Sets the entity, the rows and the service, then runs execute with the JSON nested twice
     * under "parameter".
     */
    private OperationResult run(FormView view, DynamicObject[] data, String parameter) {
        ScmOpenFormOperation operation = new ScmOpenFormOperation();
        operation.setEntity("pur_order", data, new ScmOpenFormService());
        return operation.execute(view, Map.of("parameter", Map.of("parameter", parameter)));
    }

    private ListView list() {
        return new ListView(new FormShowParameter(), "pur_order", new ListSelectedRowCollection());
    }

    @Test
    void opensTheFormWithParamsComputedOverTheSucceededRows() {
        ListView view = list();
        // meta-receipt is registered for pur_receipt in host, so that is the form id expected
        // below.
        OperationResult result = run(view, bills, "{\"form\":\"meta-receipt\",\"modeltype\":\"bill\"," + PARAMS + "}");
        // With rows present, no message is asked for.
        assertFalse(result.isShowMessage());
        FormShowParameter shown = view.getShownForms().get(0);
        assertTrue(shown instanceof BillShowParameter);
        assertEquals("pur_receipt", shown.getFormId());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        // Single params take the last row, PO-2 and Bob; multi params list every row in order;
        // skip is absent because its formula is empty.
        assertEquals(Map.of("no", "PO-2", "nos", List.of("PO-1", "PO-2"), "cust", "Bob", "custs", List.of("Ann", "Bob")),
                shown.getCustomParams());

        view = list();
        // This is a list model type with showtype NonModal and targetkey tab.
        run(view, bills, "{\"form\":\"meta-receipt\",\"modeltype\":\"list\",\"showtype\":\""
                + ShowType.NonModal.getValue() + "\",\"targetkey\":\"tab\"}");
        ListShowParameter listShown = (ListShowParameter) view.getShownForms().get(0);
        assertEquals("pur_receipt", listShown.getBillFormId());
        assertEquals(ShowType.NonModal, listShown.getOpenStyle().getShowType());
        assertEquals("tab", listShown.getOpenStyle().getTargetKey());
    }

    @Test
    void fromAFormEvaluatesItsBillWithFunctionsAndOpensNothingWithoutSuccess() {
        // Registering the channel function lets a formula call getCosmicJointDataChannelId().
        FunctionManage.get().register(new ScMultiJointDataChannelConfig());
        DispatchServiceHelper.register("IPurMultiDataHandleService", new Object() {
            public String getCosmicJointDataChannelId() {
                return "C9";
            }
        });
        BillView view = new BillView(new FormShowParameter(), new BillModel(bills[0]), null);
        // From a bill view with one row, billno + '@' + channel gives PO-1@C9, wrapped in a list
        // because multi is true.
        run(view, new DynamicObject[]{bills[0]}, "{\"form\":\"meta-receipt\",\"modeltype\":\"form\",\"customParams\":"
                + "[{\"key\":\"k\",\"formula\":\"billno + '@' + getCosmicJointDataChannelId()\",\"multi\":true}]}");
        assertEquals(Map.of("k", List.of("PO-1@C9")), view.getShownForms().get(0).getCustomParams());

        ListView none = list();
        // With no rows the result asks to show a message and nothing opens.
        assertTrue(run(none, new DynamicObject[0], "{\"form\":\"meta-receipt\",\"modeltype\":\"bill\"}").isShowMessage());
        // The dialog model type opens nothing, while report then opens pur_receipt on the same
        // view.
        run(none, bills, "{\"form\":\"meta-receipt\",\"modeltype\":\"dialog\"}");
        assertTrue(none.getShownForms().isEmpty());
        run(none, bills, "{\"form\":\"meta-receipt\",\"modeltype\":\"report\"}");
        assertEquals("pur_receipt", none.getShownForms().get(0).getFormId());
    }
}
