/*
 * Checks VerifyMaxSumStockBasicQtyValidator on im_purreceivebill rows. Per order entry
 * (mainbillentryid), a row's baseqty is added to those of bills saved through
 * BusinessDataServiceHelper, and rows whose total passes the shipped quantity returned by a
 * registered service are flagged. A parameter can narrow the saved rows by warehouse or assist
 * field. Bills are saved before each validate call.
 */
package kd.bos.ext.scm.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.ext.scm.TestHost;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;

class VerifyMaxSumStockBasicQtyValidatorTest {
    private final MainEntityType ref = new MainEntityType("bd_ref", "ref", "bd");
    private final DynamicObject w1 = new DynamicObject(ref).set("id", 11L);
    private final DynamicObject w2 = new DynamicObject(ref).set("id", 12L);
    /**
     * Shipped quantity per order entry, as text; the service reads this field on each call, so a
     * test can reassign it.
     */
    private Map<String, String> shipped = Map.of("9001", "10", "9002", "10");

    @BeforeEach
    void host() {
        TestHost.reset();
        TestHost.bill("im_purreceivebill", "im", "billentry.id");
        DispatchServiceHelper.register("IPurAvailableStockBasicQtyService", new Object() {
            public Map<String, String> getValidatorAvailableOperate(String entityNumber) {
                // Receive is the operation type listed as checked; submit is checked too, audit is
                // not.
                return Map.of("operateType", "[\"receive\"]");
            }

            public Map<String, String> queryOrderStockBasicQty(Collection<String> ids, Map<String, String> custom) {
                return shipped;
            }
        });
    }

    /**
     * Builds a receipt that is not charged off, with an issuppcolla supplier; rows are {order
     * entry id, baseqty, source entity}, each with location w1 whatever the warehouse.
     */
    private DynamicObject bill(boolean virtual, DynamicObject warehouse, Object[][] rows) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("im_purreceivebill").set("isvirtualbill", virtual)
                .set("ischargeoff", false).set("ischargeoffed", false)
                .set("supplier", new DynamicObject(ref).set("issuppcolla", true));
        for (Object[] row : rows) {
            bill.getDynamicObjectCollection("billentry").addNew().set("mainbillentryid", row[0]).set("baseqty", row[1])
                    .set("mainbillnumber", "PM-" + row[0]).set("warehouse", warehouse).set("location", w1).set("srcbillentity", row[2]);
        }
        return bill;
    }

    private List<String> validate(String operationType, String parameter, DynamicObject bill) {
        Map<String, Object> validation = new HashMap<>();
        validation.put("parameter", parameter);
        VerifyMaxSumStockBasicQtyValidator validator = new VerifyMaxSumStockBasicQtyValidator();
        // The operation key is fixed as op, so the tests vary only the operation type.
        validator.setContext("im_purreceivebill", "op", operationType, validation, new OperateOption(),
                TestHost.rows(bill.getDynamicObjectCollection("billentry")));
        validator.validate();
        return validator.getMessages();
    }

    @Test
    void flagsRowsWhoseTotalWithSavedBillsPassesTheShippedQuantity() {
        BusinessDataServiceHelper.save(bill(false, w2, new Object[][]{{9001L, 6, "x"}, {9002L, 8, "x"}}));
        BusinessDataServiceHelper.save(bill(true, w1, new Object[][]{{9001L, 100, "x"}}));
        DynamicObject current = bill(false, w1, new Object[][]{{9001L, 4, "pm_purorderbill"}, {9002L, 3, "pm_purorderbill"}}).set("id", 7L);
        // 9001: 4 + 6 is not past 10, the saved virtual bill does not count; 9002: 3 + 8 is.
        List<String> row2 = List.of("第2行确认接收后，订单PM-9002的关联数量将超过供应商发货数量");
        assertEquals(row2, validate("submit", null, current));
        // The warehouse dimension counts only saved rows in this bill's warehouses, or in its assist field's.
        assertEquals(List.of(), validate("receive", "{\"verifybasicqtydim\":\"warehouse\"}", current));
        // Without the assist field, the saved non-virtual rows sit in w2 and this bill in w1, so 3
        // alone stays within 10. Those rows' location is w1, so naming location brings 9002 to 3 +
        // 8 = 11.
        assertEquals(row2, validate("receive", "{\"verifybasicqtydim\":\"warehouse\",\"assistfield\":\"location\"}", current));
        // Once saved, the bill itself is not counted again.
        BusinessDataServiceHelper.save(current);
        // 9001 stays at 4 + 6 = 10, not 14, and 9002 at 11.
        assertEquals(row2, validate("submit", null, current));
    }

    @Test
    void skipsOtherOperationsVirtualBillsAndOtherSources() {
        // Saves 8 on 9001 in w1, so an unsaved row of 4 reaches 12, past 10.
        BusinessDataServiceHelper.save(bill(false, w1, new Object[][]{{9001L, 8, "x"}}));
        Object[][] rows = {{9001L, 4, "pm_purorderbill"}};
        assertEquals(1, validate("submit", null, bill(false, w1, rows)).size());
        assertEquals(List.of(), validate("audit", null, bill(false, w1, rows)));
        // A virtual current bill is skipped, as is a row whose source entity is not
        // pm_purorderbill.
        assertEquals(List.of(), validate("submit", null, bill(true, w1, rows)));
        assertEquals(List.of(), validate("submit", null, bill(false, w1, new Object[][]{{9001L, 4, "pm_other"}})));
        // An entry the service gives no quantity for is not compared.
        shipped = Map.of("9002", "1");
        // 9001 now has no shipped quantity, so 4 + 8 is not compared.
        assertEquals(List.of(), validate("submit", null, bill(false, w1, rows)));
    }
}
