/*
 * Checks VerifyAvailableStockBasicQtyValidator on three pur_receipt entry rows against two
 * dispatch services the test registers: one lists checked operations and returns available basic
 * quantities per core entry, the other names the link field. The expected results show three
 * things: rows summed per linked entry, those sums sent to the service, and each row of an
 * over-limit entry flagged.
 */
package kd.bos.ext.scm.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.scm.TestHost;
import kd.bos.servicehelper.DispatchServiceHelper;

class VerifyAvailableStockBasicQtyValidatorTest {
    /**
     * Each sums map passed to the availability service, in call order, so tests can check the
     * totals and whether a call happened.
     */
    private final List<Map<String, BigDecimal>> asked = new ArrayList<>();
    private DynamicObjectCollection rows;

    @BeforeEach
    void host() {
        DispatchServiceHelper.register("IPurAvailableStockBasicQtyService", new Object() {
            public Map<String, String> getValidatorAvailableOperate(String entityNumber) {
                return Map.of("operateNumber", "[\"confirm\"]");
            }

            // Fixed answers, 6 for 7001 and 10 for 7002, so only the sums decide which rows are
            // flagged.
            public Map<String, BigDecimal> getCoreEntityAvailableBasicQty(Map<String, BigDecimal> sums, Map<String, String> custom) {
                asked.add(sums);
                return Map.of("7001", new BigDecimal("6"), "7002", new BigDecimal("10"));
            }
        });
        DispatchServiceHelper.register("IPbdBusinessTrackingService", new Object() {
            public Map<String, String> getLinkEntityConfig(String linkBillConfig) {
                // The order config gives no link field; any other config links through srcentryid.
                return "order".equals(linkBillConfig) ? Map.of() : Map.of("targetLinkFiledKey", "srcentryid");
            }
        });
        rows = new DynamicObject(TestHost.bill("pur_receipt", "pur", "materialentry.id")).getDynamicObjectCollection("materialentry");
        // Columns: entry id, poentryid, basicqty, srcentryid; each row also gets qty 7.
        Object[][] data = {{1L, 7001L, 3, 7002L}, {2L, 7001L, 5, 7002L}, {3L, 7002L, 4, 7001L}};
        for (Object[] row : data) {
            rows.addNew().set("id", row[0]).set("poentryid", row[1]).set("pobillno", "PO-" + row[1]).set("basicqty", row[2])
                    .set("srcentryid", row[3]).set("qty", 7);
        }
    }

    private List<String> validate(String operation, String selection, String parameter) {
        OperateOption option = new OperateOption();
        option.setVariableValue("bos_listselectedrowcollection", selection);
        Map<String, Object> validation = new HashMap<>();
        validation.put("parameter", parameter);
        VerifyAvailableStockBasicQtyValidator validator = new VerifyAvailableStockBasicQtyValidator();
        validator.setContext("pur_receipt", operation, operation, validation, option, TestHost.rows(rows));
        validator.validate();
        return validator.getMessages();
    }

    @Test
    void flagsEveryRowOfACoreEntryPastItsAvailableQuantity() {
        // With no parameter, basicqty sums by poentryid: 7001 gets 3 + 5 = 8, past 6, flagging
        // rows 1 and 2; 7002 gets 4, within 10.
        assertEquals(List.of("第1行确认操作后，将超过订单PO-7001的最大可执行数量。", "第2行确认操作后，将超过订单PO-7001的最大可执行数量。"),
                validate("submit", "", null));
        assertEquals(Map.of("7001", new BigDecimal("8"), "7002", new BigDecimal("4")), asked.get(0));
    }

    @Test
    void selectionOperationAndParameterRules() {
        ListSelectedRowCollection selection = new ListSelectedRowCollection();
        selection.add(new ListSelectedRow());
        selection.get(0).setEntryPrimaryKeyValue(3L);
        // Selecting entry 3 alone limits the sums to 7002 with 4, which stays within 10.
        assertEquals(List.of(), validate("submit", SerializationUtils.toJsonString(selection), null));
        assertEquals(Map.of("7002", new BigDecimal("4")), asked.get(0));

        assertEquals(List.of(), validate("audit", "", null));
        // Audit is not checked, so the service is not asked again.
        assertEquals(1, asked.size());
        assertEquals(2, validate("confirm", "", null).size());

        // The link field and quantity field come from the parameter: 3 rows of 7 on 7001 and 7002.
        String parameter = "{\"linkbillconfig\":\"src\",\"qtyfield\":\"qty\",\"coreentitydim\":\"pur_order\",\"coreqtyfield\":\"q\"}";
        assertEquals(List.of("第1行确认操作后，将超过订单PO-7001的最大可执行数量。", "第2行确认操作后，将超过订单PO-7001的最大可执行数量。",
                "第3行确认操作后，将超过订单PO-7002的最大可执行数量。"), validate("submit", "", parameter));
        // Summing qty by srcentryid, 7002 gets 14, past 10, flagging rows 1 and 2; 7001 gets 7,
        // past 6, flagging row 3. Each message names the row's own pobillno.
        assertEquals(Map.of("7002", new BigDecimal("14"), "7001", new BigDecimal("7")), asked.get(2));
    }
}
