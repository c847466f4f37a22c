// The README's example: plays the host for each job (shared/JOBS.md). It fills the stand-in host
// with small data, creates the plug-in, calls it as the host would and prints what came back.
package kd.bos.host;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.ext.scm.validation.VerifyAvailableStockBasicQtyValidator;
import kd.bos.ext.scm.validation.VerifyMaxSumStockBasicQtyValidator;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.runtime.CRExpressionContext;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.function.BOSUDFunction;
import kd.bos.entity.function.FunctionManage;
import kd.bos.entity.property.ComboProp;
import kd.bos.exception.KDException;
import kd.bos.ext.scm.func.PurAvailableStockDataFunction;
import kd.bos.ext.scm.func.ScMultiJointDataChannelConfig;
import kd.bos.ext.scm.plugin.PurAvailableStockDataEdit;
import kd.bos.ext.scm.plugin.VerifyAvailableParamPlugin;
import kd.bos.ext.scm.plugin.VerifyMaxStockParamPlugin;
import kd.bos.ext.scm.operation.BusinessTrackingOperation;
import kd.bos.ext.scm.plugin.BusinessTrackingParamPlugin;
import kd.bos.entity.property.BasedataProp;
import kd.bos.ext.scm.operation.ScmOpenFormOperation;
import kd.bos.ext.scm.plugin.ScmOpenFormParaEditPlugin;
import kd.bos.ext.scm.service.ScmOpenFormService;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.TextEdit;
import kd.bos.form.control.EntryGrid;
import kd.bos.metadata.entity.operation.CustOperationParameter;
import kd.bos.mvc.bill.BillModel;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.list.ListView;
import kd.bos.form.field.ComboEdit;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.validation.CustValidation;
import kd.bos.mvc.form.FormView;

import kd.bos.context.RequestContext;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.param.AppParam;
import kd.bos.ext.scm.ext.MainPortalSwitchToSwExtServiceImpl;
import kd.bos.ext.scm.plugin.ApiQueryMalExtPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class Example {
    public static void main(String[] args) {
        portalSwitch();
        apiQueryFilter();
        functions();
        validators();
        validationEditors();
        businessTracking();
        openForm();
    }

    /** Jobs 8 and 7: the open-form parameter editor, then the operation opening the form it set. */
    static void openForm() {
        MainEntityType paramForm = new MainEntityType("scm_openformparam", "打开表单参数", "scm");
        paramForm.addProperty(new DynamicProperty("modeltype", "模型类型")).addProperty(new BasedataProp("form", "表单"))
                .addProperty(new DynamicProperty("showtype", "打开方式")).addProperty(new DynamicProperty("targetkey", "目标"));
        EntryType entry = new EntryType("entryentity", "自定义参数");
        for (String field : new String[]{"key", "formula", "formuladesc", "multi"}) {
            entry.addProperty(new DynamicProperty(field, field));
        }
        paramForm.addEntry(entry);
        FormShowParameter designer = new FormShowParameter();
        designer.setCustomParams(new HashMap<>(Map.of("context", "ctx-pur_order", "metaType", "bill")));
        FormView grandParent = new FormView(designer, null, null);
        FormShowParameter show = new FormShowParameter();
        show.setFormId("scm_openformparam");
        FormView view = new FormView(show, new AbstractFormDataModel(new DynamicObject(paramForm)),
                new FormView(new FormShowParameter(), null, grandParent));
        TextEdit formula = new TextEdit("formula");
        AbstractGrid grid = new AbstractGrid("entryentity");
        view.addControl(formula).addControl(grid);
        ScmOpenFormParaEditPlugin editor = new ScmOpenFormParaEditPlugin();
        editor.setView(view);
        editor.registerListener(new EventObject(editor));
        editor.show(new CustOperationParameter("{\"modeltype\":\"bill\",\"form\":\"meta-receipt\",\"customParams\":["
                + "{\"key\":\"no\",\"formula\":\"billno\",\"formulaDesc\":\"单据编号\",\"multi\":false},"
                + "{\"key\":\"nos\",\"formula\":\"billno\",\"multi\":true}]}"));
        grid.getEntryState().setFocusRow(1);
        formula.click();
        FormShowParameter opened = view.getShownForms().get(0);
        System.out.println("8. formula click opened " + opened.getFormId() + " " + opened.getOpenStyle().getShowType() + ", caption "
                + opened.getCaption() + ", callback " + opened.getCloseCallBack().getActionId() + ", params " + new TreeMap<>(opened.getCustomParams()));
        editor.closedCallBack(new ClosedCallBackEvent(view, opened.getCloseCallBack().getActionId(),
                Map.of("RuleCondition", "billno + '/' + getCosmicJointDataChannelId()", "RuleDescription", "编号/通道")));
        CustOperationParameter parameter = new CustOperationParameter(null);
        editor.save(parameter);
        System.out.println("8. saved " + parameter.getParameter());

        BillEntityType order = new BillEntityType("pur_order", "采购订单", "pur");
        order.addProperty(new DynamicProperty("billno", "单据编号"));
        EntityMetadataCache.register(order);
        DynamicObject[] bills = {new DynamicObject(order).set("id", 100L).set("billno", "PO-1"),
            new DynamicObject(order).set("id", 101L).set("billno", "PO-2")};
        Arrays.stream(bills).forEach(BusinessDataServiceHelper::save);
        ThreadCache.clear();
        Map<String, Object> opMeta = Map.of("parameter", Map.of("parameter", parameter.getParameter()));
        ListView list = new ListView(new FormShowParameter(), "pur_order", new ListSelectedRowCollection());
        ScmOpenFormOperation operation = new ScmOpenFormOperation();
        operation.setEntity("pur_order", bills, new ScmOpenFormService());
        operation.execute(list, opMeta);
        printShown("7. from a list of two bills", list);
        BillView billView = new BillView(new FormShowParameter(), new BillModel(bills[1]), null);
        operation.setEntity("pur_order", new DynamicObject[]{bills[1]}, new ScmOpenFormService());
        operation.execute(billView, opMeta);
        printShown("7. from bill PO-2", billView);
    }

    /** Jobs 5 and 6: the business-tracking operation and its parameter editor. */
    static void businessTracking() {
        BillEntityType order = new BillEntityType("pur_order", "采购订单", "pur");
        order.addProperty(new DynamicProperty("billno", "单据编号"));
        order.addEntry((EntryType) new EntryType("billentry", "物料明细").addProperty(new DynamicProperty("id", "id")));
        EntityMetadataCache.register(order);
        MetadataDao.register("meta-order", "pur_order", null);
        MainEntityType tracking = new MainEntityType("pbd_executetracking", "执行关系", "pbd");
        MainEntityType ref = new MainEntityType("bos_ref", "引用", "bos");
        tracking.addEntry(new EntryType("entryentity", "关系"));
        EntityMetadataCache.register(tracking);
        Object[][] configs = {{"T1", "采购执行", true, "pur_order"}, {"T2", "停用", false, "pur_order"}, {"T3", "销售执行", true, "sm_order"}};
        for (Object[] config : configs) {
            DynamicObject saved = new DynamicObject(tracking).set("id", config[0]).set("number", "N" + config[0])
                    .set("name", config[1]).set("enable", config[2]);
            for (int i = 0; i < 2; i++) {
                saved.getDynamicObjectCollection("entryentity").addNew().set("sourceentity", new DynamicObject(ref).set("id", config[3]));
            }
            BusinessDataServiceHelper.save(saved);
        }
        MainEntityType paramForm = new MainEntityType("pbd_trackingparam", "追踪参数", "pbd");
        for (String field : new String[]{"executeconfig", "showformid", "entrynumber"}) {
            paramForm.addProperty(new DynamicProperty(field, field));
        }
        FormShowParameter show = new FormShowParameter();
        show.setCustomParam("MetaContext", List.of(List.of(Map.of("Id", "meta-order", "Key", "pur_order"))));
        FormView editorView = new FormView(show, new AbstractFormDataModel(new DynamicObject(paramForm)), null)
                .addControl(new ComboEdit("executeconfig")).addControl(new ComboEdit("entrynumber"));
        BusinessTrackingParamPlugin editor = new BusinessTrackingParamPlugin();
        editor.setView(editorView);
        editor.afterCreateNewData(new EventObject(editor));
        System.out.println("6. executeconfig items " + ((ComboEdit) editorView.getControl("executeconfig")).getComboItems()
                + ", entrynumber items " + ((ComboEdit) editorView.getControl("entrynumber")).getComboItems());
        StringBuilder message = new StringBuilder();
        System.out.println("6. check empty: " + editor.check(message) + " " + message);
        editor.show(new CustOperationParameter("{\"executetrackingid\":\"T1\",\"showformid\":\"pbd_businesstrackinggraph\","
                + "\"entrynumber\":\"billentry\"}"));
        CustOperationParameter parameter = new CustOperationParameter(null);
        editor.save(parameter);
        System.out.println("6. check: " + editor.check(new StringBuilder()) + ", saved " + parameter.getParameter());

        Map<String, Object> opMeta = Map.of("parameter", Map.of("parameter", parameter.getParameter()));
        FormShowParameter listShow = new FormShowParameter();
        listShow.setPageId("list1");
        ListSelectedRowCollection selected = new ListSelectedRowCollection();
        ListSelectedRow row = new ListSelectedRow();
        row.setPrimaryKeyValue(100L);
        row.setBillNo("PO-1");
        row.setEntryEntityKey("billentry");
        row.setEntryPrimaryKeyValue(201L);
        selected.add(row);
        ListView list = new ListView(listShow, "pur_order", selected);
        new BusinessTrackingOperation().execute(list, opMeta);
        printShown("5. from a list", list);
        selected.clear();
        new BusinessTrackingOperation().execute(list, opMeta);
        System.out.println("5. from a list with no row: " + list.getTips());

        DynamicObject bill = new DynamicObject(order).set("id", 100L).set("billno", "PO-1");
        bill.getDynamicObjectCollection("billentry").addNew().set("id", 201L);
        FormShowParameter billShow = new FormShowParameter();
        billShow.setPageId("bill1");
        BillView billView = new BillView(billShow, new BillModel(bill), null);
        EntryGrid grid = new EntryGrid("billentry");
        grid.setSelectRows(0);
        billView.addControl(grid);
        new BusinessTrackingOperation().execute(billView, Map.of("parameter", Map.of("parameter",
                "{\"executetrackingid\":\"T1\",\"showformid\":\"pbd_businesstracker\",\"entrynumber\":\"billentry\"}")));
        printShown("5. from a bill", billView);
    }

    private static void printShown(String what, FormView view) {
        for (FormShowParameter shown : view.getShownForms()) {
            System.out.println(what + ": opened " + shown.getFormId() + " " + shown.getOpenStyle().getShowType() + " in "
                    + shown.getOpenStyle().getTargetKey() + ", page " + shown.getPageId() + ", caption " + shown.getCaption()
                    + ", params " + new TreeMap<>(shown.getCustomParams()) + ", as " + shown.getClass().getSimpleName());
        }
    }

    /** Jobs 10 and 11: the editors of the validators' parameters. */
    static void validationEditors() {
        PurchaseService purchase = new PurchaseService();
        DispatchServiceHelper.register("IPurAvailableStockBasicQtyService", purchase);
        BillEntityType order = new BillEntityType("pur_order", "采购订单", "pur");
        order.addProperty(new DynamicProperty("billno", "单据编号"));
        order.addEntry((EntryType) new EntryType("billentry", "明细").addProperty(new DynamicProperty("qty", "数量"))
                .addProperty(new DynamicProperty("receivebaseqty", "收货基本数量")));
        EntityMetadataCache.register(order);
        BillEntityType receipt = new BillEntityType("pur_receipt", "收货单", "pur");
        receipt.addEntry((EntryType) new EntryType("materialentry", "明细").addProperty(new DynamicProperty("qty", "数量"))
                .addProperty(new DynamicProperty("basicqty", "基本数量")));
        EntityMetadataCache.register(receipt);
        MetadataDao.register("meta-receipt", "pur_receipt", null);
        MainEntityType node = new MainEntityType("pbd_linkbillnode", "关联单据节点", "pbd");
        MainEntityType ref = new MainEntityType("bos_ref", "引用", "bos");
        String[][] links = {{"L1", "pur_order", "pur_receipt", "3DNB1TJBXL99"}, {"L2", "pur_receipt", "pur_order", "3DNB1TJBXL99"},
            {"L3", "pur_order", "pur_receipt", "OTHER"}};
        for (String[] link : links) {
            BusinessDataServiceHelper.save(new DynamicObject(node).set("id", link[0]).set("number", "link-" + link[0])
                    .set("sourceentity", new DynamicObject(ref).set("id", link[1]))
                    .set("targetentity", new DynamicObject(ref).set("id", link[2]))
                    .set("definelink", new DynamicObject(ref).set("id", link[3])));
        }
        MainEntityType form = new MainEntityType("pur_verifyavailableparam", "可用量校验参数", "pur");
        for (String field : new String[]{"coreentitydim", "linkbillconfig", "coreqtyfield", "qtyfield", "verifybasicqtydim", "assistfield"}) {
            form.addProperty(new DynamicProperty(field, field));
        }
        FormShowParameter show = new FormShowParameter();
        show.setCustomParam("MetaContext", List.of(List.of(Map.of("Id", "meta-receipt", "Key", "pur_receipt"))));
        FormView view = new FormView(show, new AbstractFormDataModel(new DynamicObject(form)), null);
        for (String combo : new String[]{"coreentitydim", "linkbillconfig", "coreqtyfield", "qtyfield"}) {
            view.addControl(new ComboEdit(combo));
        }
        VerifyAvailableParamPlugin editor = new VerifyAvailableParamPlugin();
        editor.setView(view);
        editor.afterCreateNewData(new EventObject(editor));
        for (String combo : new String[]{"coreentitydim", "linkbillconfig", "coreqtyfield", "qtyfield"}) {
            System.out.println("10. " + combo + " = " + view.getModel().getValue(combo) + ", items "
                    + ((ComboEdit) view.getControl(combo)).getComboItems());
        }
        StringBuilder message = new StringBuilder();
        System.out.println("10. checkValidation: " + editor.checkValidation(message) + " " + message.toString().replace("\t\n", " "));
        editor.show(new CustValidation("{\"coreentitydim\":\"pur_order\",\"linkbillconfig\":\"L1\","
                + "\"coreqtyfield\":\"receivebaseqty\",\"qtyfield\":\"basicqty\"}"));
        CustValidation saved = new CustValidation(null);
        System.out.println("10. checkValidation: " + editor.checkValidation(new StringBuilder()));
        editor.save(saved);
        System.out.println("10. saved " + saved.getParameter());

        VerifyMaxStockParamPlugin maxStock = new VerifyMaxStockParamPlugin();
        maxStock.setView(new FormView(show, new AbstractFormDataModel(new DynamicObject(form)), null));
        maxStock.show(new CustValidation("{}"));
        maxStock.getModel().setValue("assistfield", "");
        maxStock.save(saved);
        System.out.println("11. shown {}, saved " + saved.getParameter());
        maxStock.getModel().setValue("verifybasicqtydim", " ");
        message.setLength(0);
        System.out.println("11. checkValidation: " + maxStock.checkValidation(message) + " " + message.toString().trim());
    }

    /** The purchase app's services, answering from the host's own data. */
    public static class PurchaseService {
        final Map<Long, Map<String, BigDecimal>> orderStock = new HashMap<>();
        final Map<String, BigDecimal> available = new HashMap<>();
        final Map<String, String> shipped = new HashMap<>();
        int stockCalls;
        int channelCalls;

        public Map<Long, Map<String, BigDecimal>> getOrderStockBasicQty(Collection<Long> entryIds, Map<String, String> custom) {
            stockCalls++;
            Map<Long, Map<String, BigDecimal>> result = new HashMap<>();
            entryIds.forEach(id -> result.put(id, orderStock.get(id)));
            return result;
        }

        public Map<String, String> getValidatorAvailableOperate(String entityNumber) {
            return Map.of("operateNumber", "[\"confirm\"]", "operateType", "[\"receive\"]");
        }

        public Map<String, BigDecimal> getCoreEntityAvailableBasicQty(Map<String, BigDecimal> sums, Map<String, String> custom) {
            return available;
        }

        public Map<String, String> queryOrderStockBasicQty(Collection<String> entryIds, Map<String, String> custom) {
            return shipped;
        }

        public Collection<String> getTargetWriteProperty(String entityNumber) {
            return List.of("receivebaseqty");
        }

        public Collection<String> getAvailableQtyField(String entityNumber) {
            return List.of("basicqty");
        }

        public String getCosmicJointDataChannelId() {
            channelCalls++;
            return "channel-" + channelCalls;
        }
    }

    /** Jobs 12 and 13: the quantity validators run on a bill's rows. */
    static void validators() {
        PurchaseService purchase = new PurchaseService();
        purchase.available.put("7001", new BigDecimal("6"));
        purchase.available.put("7002", new BigDecimal("10"));
        purchase.shipped.put("9001", "9");
        purchase.shipped.put("9002", "10");
        DispatchServiceHelper.register("IPurAvailableStockBasicQtyService", purchase);
        Map<String, Map<String, String>> links = Map.of("order", Map.of("targetLinkFiledKey", "poentryid"));
        DispatchServiceHelper.register("IPbdBusinessTrackingService", new Object() {
            public Map<String, String> getLinkEntityConfig(String linkBillConfig) {
                return links.get(linkBillConfig);
            }
        });

        BillEntityType receipt = new BillEntityType("pur_receipt", "收货单", "pur");
        receipt.addEntry(new EntryType("materialentry", "物料明细"));
        DynamicObjectCollection rows = new DynamicObject(receipt).getDynamicObjectCollection("materialentry");
        Object[][] data = {{1L, 7001L, "PO-1", 3}, {2L, 7001L, "PO-1", 5}, {3L, 7002L, "PO-2", 4}};
        for (Object[] row : data) {
            rows.addNew().set("id", row[0]).set("poentryid", row[1]).set("pobillno", row[2]).set("basicqty", row[3]);
        }
        ListSelectedRowCollection third = new ListSelectedRowCollection();
        third.add(new ListSelectedRow());
        third.get(0).setEntryPrimaryKeyValue(3L);
        for (String[] run : new String[][]{{"submit", ""}, {"submit", SerializationUtils.toJsonString(third)}, {"audit", ""}}) {
            OperateOption option = new OperateOption();
            option.setVariableValue("bos_listselectedrowcollection", run[1]);
            VerifyAvailableStockBasicQtyValidator validator = new VerifyAvailableStockBasicQtyValidator();
            validator.setContext("pur_receipt", run[0], run[0], new HashMap<>(), option, rows(rows));
            validator.validate();
            System.out.println("12. available stock, " + run[0] + (run[1].isEmpty() ? ", all rows: " : ", row 3 selected: ")
                    + validator.getMessages());
        }

        BillEntityType receive = new BillEntityType("im_purreceivebill", "采购入库单", "im");
        receive.addEntry(new EntryType("billentry", "物料明细"));
        EntityMetadataCache.register(receive);
        MainEntityType warehouse = new MainEntityType("bd_warehouse", "仓库", "bd");
        DynamicObject[] warehouses = {new DynamicObject(warehouse).set("id", 11L), new DynamicObject(warehouse).set("id", 12L)};
        DynamicObject bill = receiveBill(false, warehouses[0], new Object[][]{{1L, 9001L, 4}, {2L, 9002L, 3}});
        BusinessDataServiceHelper.save(receiveBill(false, warehouses[1], new Object[][]{{5L, 9001L, 6}}));
        BusinessDataServiceHelper.save(receiveBill(true, warehouses[0], new Object[][]{{6L, 9001L, 100}}));
        for (String parameter : new String[]{null, "{\"verifybasicqtydim\":\"warehouse\"}"}) {
            VerifyMaxSumStockBasicQtyValidator validator = new VerifyMaxSumStockBasicQtyValidator();
            Map<String, Object> validation = new HashMap<>();
            validation.put("parameter", parameter);
            validator.setContext("im_purreceivebill", "receive", "receive", validation, new OperateOption(),
                    rows(bill.getDynamicObjectCollection("billentry")));
            validator.validate();
            System.out.println("13. max sum, parameter " + parameter + ": " + validator.getMessages());
        }
    }

    private static DynamicObject receiveBill(boolean virtual, DynamicObject warehouse, Object[][] rows) {
        DynamicObject supplier = new DynamicObject(new MainEntityType("bd_supplier", "供应商", "bd")).set("issuppcolla", true);
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("im_purreceivebill").set("isvirtualbill", virtual)
                .set("ischargeoff", false).set("ischargeoffed", false).set("supplier", supplier);
        for (Object[] row : rows) {
            bill.getDynamicObjectCollection("billentry").addNew().set("id", row[0]).set("mainbillentryid", row[1])
                    .set("mainbillnumber", "PM-" + row[1]).set("baseqty", row[2]).set("warehouse", warehouse)
                    .set("srcbillentity", "pm_purorderbill");
        }
        return bill;
    }

    private static ExtendedDataEntity[] rows(DynamicObjectCollection rows) {
        return rows.stream().map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
    }

    /** Jobs 2, 3 and 4: user-defined functions and the function-parameter editor. */
    static void functions() {
        MainEntityType param = new MainEntityType("pur_availabledataparam", "可用量取数参数", "pur");
        param.addProperty(new ComboProp("qtypropertydim", "数量字段取值维度", "qty"));
        EntityMetadataCache.register(param);
        PurchaseService purchase = new PurchaseService();
        purchase.orderStock.put(501L, Map.of("qty", new BigDecimal("8"), "basicqty", new BigDecimal("16")));
        DispatchServiceHelper.register("IPurAvailableStockBasicQtyService", purchase);
        DispatchServiceHelper.register("IPurMultiDataHandleService", purchase);
        FunctionManage.get().register(new PurAvailableStockDataFunction());
        FunctionManage.get().register(new ScMultiJointDataChannelConfig());

        BillEntityType order = new BillEntityType("pur_order", "采购订单", "pur");
        EntryType entry = new EntryType("materialentry", "物料明细");
        entry.addProperty(new DynamicProperty("id", "分录id"));
        order.addEntry(entry);
        DynamicObject row = new DynamicObject(order).getDynamicObjectCollection("materialentry").addNew().set("id", 501L);
        BillEntityType[] targets = {new BillEntityType("pur_deliveryschedule", "交货计划", "pur"), new BillEntityType("pur_receipt", "收货单", "pur")};
        for (BillEntityType target : targets) {
            CRExpressionContext context = new CRExpressionContext(order, target, row, Map.of("materialentry.id", entry.getProperty("id")));
            BOSUDFunction function = FunctionManage.get().getFunction("getAvailableStockData").getInstance(context);
            try {
                System.out.println("2. getAvailableStockData, pur_order -> " + target.getName() + ": () = " + function.call()
                        + ", ('basicqty') = " + function.call("basicqty") + ", service asked " + purchase.stockCalls + " time(s)");
            } catch (KDException e) {
                System.out.println("2. getAvailableStockData, pur_order -> " + target.getName() + ": " + e.getMessage());
            }
        }
        ThreadCache.clear();

        DynamicObject setting = new DynamicObject(new MainEntityType("pur_availabledataedit", "参数", "pur"));
        PurAvailableStockDataEdit edit = new PurAvailableStockDataEdit();
        edit.setView(new FormView(new FormShowParameter(), new AbstractFormDataModel(setting), null));
        edit.setFuncId("getAvailableStockData");
        edit.afterCreateNewData(new EventObject(edit));
        for (String dim : new String[]{" ", "basicqty"}) {
            setting.set("qtypropertydim", dim);
            StringBuilder message = new StringBuilder();
            Boolean passed = edit.checkSetting(message);
            System.out.println("3. function parameter '" + dim + "': check " + passed + " " + message
                    + (passed ? ", setting " + edit.getSetting() : ""));
        }

        BOSUDFunction channel = FunctionManage.get().getFunction("getCosmicJointDataChannelId").getInstance(null);
        System.out.println("4. channel id: " + channel.call() + ", again " + channel.call());
        ThreadCache.clear();
        System.out.println("4. channel id in a new request scope: " + channel.call());
    }

    /** Job 1: the main portal asks which app a user opens. */
    static void portalSwitch() {
        AppMetadataCache.register(new AppInfo("app-pbd", "pbd"));
        AppMetadataCache.register(new AppInfo("app-sw", "sw"));
        OrgUnitServiceHelper.setRootOrgId(1L);
        AppParam param = new AppParam();
        param.setAppId("app-pbd");
        param.setViewType("15");
        param.setOrgId(1L);
        Map<String, Object> pbdParams = new HashMap<>();
        SystemParamServiceHelper.put(param, pbdParams);
        MainPortalSwitchToSwExtServiceImpl service = new MainPortalSwitchToSwExtServiceImpl();
        for (String userType : new String[]{"3", "1"}) {
            for (Boolean enableSw : new Boolean[]{true, false, null}) {
                RequestContext.get().setUserType(userType);
                pbdParams.put("enable_sw", enableSw);
                System.out.println("1. portal switch, user type " + userType + ", enable_sw " + enableSw + ": "
                        + service.mainPortalMenuInfo());
            }
        }
    }

    /** Job 9: an OpenAPI query asks the mall app for its filter when a route is given. */
    static void apiQueryFilter() {
        DispatchServiceHelper.register("MalBasedataFilterService", new Object() {
            public QFilter getFilter(String route, QFilter filter, Map<String, Object> reqData) {
                return new QFilter("route", "=", route).and(filter);
            }
        });
        QFilter incoming = new QFilter("enable", "=", "1");
        for (String route : new String[]{"goods", " "}) {
            Map<String, Object> reqData = Map.of("data", Map.of("route", route));
            System.out.println("9. OpenAPI filter, route '" + route + "': "
                    + new ApiQueryMalExtPlugin().getFilter(incoming, reqData));
        }
    }
}
