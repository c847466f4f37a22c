/*
 * Tests the available-stock formula function. It is built over a source bill, a target bill and
 * the active entry row, asks IPurAvailableStockBasicQtyService for that entry's quantities and
 * returns one property, qty when no argument is given. The answer is kept for the request scope,
 * so TestHost.reset between calls forces a fresh query. pur_order or scp_order sources with the
 * targets in the first test are accepted, pur_order to pur_receipt and pur_receipt to
 * pur_deliveryschedule throw, and a missing active row or missing data gives zero.
 */
package kd.bos.ext.scm.func;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.runtime.CRExpressionContext;
import kd.bos.entity.function.BOSUDFunction;
import kd.bos.entity.function.BatchFuncRunParam;
import kd.bos.entity.property.ComboProp;
import kd.bos.exception.KDException;
import kd.bos.ext.scm.TestHost;
import kd.bos.servicehelper.DispatchServiceHelper;

class PurAvailableStockDataFunctionTest {
    /**
     * Records each service call as "ids tgtbilltype valueproperty", so tests can count queries and
     * see which target and property were passed.
     */
    private final List<Object> asked = new ArrayList<>();
    private BillEntityType order;
    private DynamicObject row;

    @BeforeEach
    void host() {
        TestHost.reset();
        MainEntityType param = new MainEntityType("pur_availabledataparam", "param", "pur");
        // Registers the parameter entity whose qtypropertydim combo carries qty; the call without
        // arguments ends up asking for qty.
        param.addProperty(new ComboProp("qtypropertydim", "dim", "qty"));
        EntityMetadataCache.register(param);
        DispatchServiceHelper.register("IPurAvailableStockBasicQtyService", new Object() {
            public Map<Long, Map<String, BigDecimal>> getOrderStockBasicQty(Collection<Long> ids, Map<String, String> custom) {
                asked.add(ids + " " + custom.get("tgtbilltype") + " " + custom.get("valueproperty"));
                // Whatever ids are asked, the answer holds only entry 501, with qty 8 and basicqty
                // 16, so entry 502 finds nothing.
                return Map.of(501L, Map.of("qty", new BigDecimal("8"), "basicqty", new BigDecimal("16")));
            }
        });
        order = TestHost.bill("pur_order", "pur", "materialentry.id");
        // Entry 501 is the active row, and the function reads its id through the materialentry.id
        // mapping.
        row = new DynamicObject(order).getDynamicObjectCollection("materialentry").addNew().set("id", 501L);
    }

    private Object call(String src, String tgt, DynamicObject activeRow, Object... args) {
        // Each call registers both bills anew and maps the materialentry.id key to the pur_order
        // entry's id property, whichever pair is used.
        CRExpressionContext context = new CRExpressionContext(TestHost.bill(src, "pur"), TestHost.bill(tgt, "pur"), activeRow,
                Map.of("materialentry.id", order.getAllEntities().get("materialentry").getProperty("id")));
        BOSUDFunction function = new PurAvailableStockDataFunction().getInstance(context);
        return function.call(args);
    }

    @Test
    void givesThePropertyOfTheAvailableDataAskingOncePerScope() {
        // Two calls in one scope make one service call: the second reads basicqty 16 from the kept
        // answer, so the log shows only qty from the first call.
        assertEquals(new BigDecimal("8"), call("pur_order", "pur_deliveryschedule", row));
        assertEquals(new BigDecimal("16"), call("pur_order", "pur_deliveryschedule", row, "basicqty"));
        assertEquals(List.of("[501] pur_deliveryschedule qty"), asked);
        // A new scope drops the kept answer, so the scp pair asks again and passes basicqty and
        // the scp_saloutstock target.
        TestHost.reset();
        assertEquals(new BigDecimal("16"), call("scp_order", "scp_saloutstock", row, "basicqty"));
        assertEquals("[501] scp_saloutstock basicqty", asked.get(1));
    }

    @Test
    void otherBillPairThrowsAndNoActiveRowGivesZero() {
        // pur_order to pur_receipt is outside the function's range and throws with the scope
        // message.
        KDException error = assertThrows(KDException.class, () -> call("pur_order", "pur_receipt", row));
        assertEquals("来源单据和目标单据不满足本函数使用范围，请勿配置使用。", error.getMessage());
        assertThrows(KDException.class, () -> call("pur_receipt", "pur_deliveryschedule", row));
        // With no active row the result is zero, and the check below shows the service was never
        // asked.
        assertEquals(BigDecimal.ZERO, call("scp_order", "pur_deliveryschedule", null));
        assertTrue(asked.isEmpty());
        // batchCall with one empty run param returns an empty result.
        assertTrue(new PurAvailableStockDataFunction().batchCall(Set.of(new BatchFuncRunParam())).isEmpty());
        // The service has no data for this entry.
        assertEquals(BigDecimal.ZERO, call("pur_order", "pur_deliveryschedule", row.set("id", 502L)));
    }
}
