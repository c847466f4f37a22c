// The README's example: plays the host for each plug-in. It fills the stand-in host
// with small data, creates the plug-in, calls it as the host would and prints what came back.
package kd.bos.host;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.runtime.CRExpressionContext;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.function.BOSUDFunction;
import kd.bos.entity.function.FunctionManage;
import kd.bos.entity.param.AppParam;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.exception.KDException;
import kd.bos.ext.scm.ext.MainPortalSwitchToSwExtServiceImpl;
import kd.bos.ext.scm.func.PurAvailableStockDataFunction;
import kd.bos.ext.scm.func.ScMultiJointDataChannelConfig;
import kd.bos.ext.scm.operation.BusinessTrackingOperation;
import kd.bos.ext.scm.operation.ScmOpenFormOperation;
import kd.bos.ext.scm.plugin.ApiQueryMalExtPlugin;
import kd.bos.ext.scm.plugin.BusinessTrackingParamPlugin;
import kd.bos.ext.scm.plugin.PurAvailableStockDataEdit;
import kd.bos.ext.scm.plugin.ScmOpenFormParaEditPlugin;
import kd.bos.ext.scm.plugin.VerifyAvailableParamPlugin;
import kd.bos.ext.scm.plugin.VerifyMaxStockParamPlugin;
import kd.bos.ext.scm.service.ScmOpenFormService;
import kd.bos.ext.scm.validation.VerifyAvailableStockBasicQtyValidator;
import kd.bos.ext.scm.validation.VerifyMaxSumStockBasicQtyValidator;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.operation.CustOperationParameter;
import kd.bos.metadata.entity.validation.CustValidation;
import kd.bos.mvc.bill.BillModel;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class Example {
    private static final MainEntityType REF = new MainEntityType("bos_ref", "引用", "bos");
    private static final PurchaseService PURCHASE = new PurchaseService();

    public static void main(String[] args) {
        DispatchServiceHelper.register("IPurAvailableStockBasicQtyService", PURCHASE);
        DispatchServiceHelper.register("IPurMultiDataHandleService", PURCHASE);
        bill("pur_order", "采购订单", "pur", "billno", "billentry.id", "billentry.qty", "billentry.receivebaseqty");
        bill("pur_receipt", "收货单", "pur", "materialentry.id", "materialentry.qty", "materialentry.basicqty");
        MetadataDao.register("meta-pur_order", "pur_order", null);
        MetadataDao.register("meta-pur_receipt", "pur_receipt", null);
        portalSwitch();
        apiQueryFilter();
        functions();
        businessTracking();
        openForm();
        validationEditors();
        validators();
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

        public String getCosmicJointDataChannelId() {
            return "channel-" + ++channelCalls;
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
    }

    /** Registers a bill type with header fields; "entry.field" names add entry entities. */
    static BillEntityType bill(String name, String displayName, String app, String... fields) {
        BillEntityType type = new BillEntityType(name, displayName, app);
        for (String field : fields) {
            String[] path = field.split("\\.");
            if (path.length == 2 && !type.getAllEntities().containsKey(path[0])) {
                type.addEntry(new EntryType(path[0], path[0]));
            }
            type.getAllEntities().get(path.length == 2 ? path[0] : name).addProperty(new DynamicProperty(path[path.length - 1], field));
        }
        EntityMetadataCache.register(type);
        return type;
    }

    /** An editor's view over a new data entity, opened from the designer of the metadata meta-<entity>. */
    static FormView editorView(MainEntityType type, String entity, String... combos) {
        FormShowParameter show = new FormShowParameter();
        show.setFormId(type.getName());
        show.setCustomParam("MetaContext", List.of(List.of(Map.of("Id", "meta-" + entity, "Key", entity))));
        FormView view = new FormView(show, new AbstractFormDataModel(new DynamicObject(type)), null);
        for (String combo : combos) {
            view.addControl(new ComboEdit(combo));
        }
        return view;
    }

    static void printShown(String what, FormView view) {
        for (FormShowParameter shown : view.getShownForms()) {
            System.out.println(what + ": opened " + shown.getClass().getSimpleName() + " " + shown.getFormId() + " "
                    + shown.getOpenStyle().getShowType() + " in " + shown.getOpenStyle().getTargetKey() + ", page "
                    + shown.getPageId() + ", caption " + shown.getCaption() + ", params " + new TreeMap<>(shown.getCustomParams())
                    + (shown.getClientParams().isEmpty() ? "" : ", client params " + new TreeMap<>(shown.getClientParams())));
        }
    }

    /** The main portal asks which app a user opens. */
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
        for (String userType : new String[]{"3", "1"}) {
            for (Boolean enableSw : new Boolean[]{true, false, null}) {
                RequestContext.get().setUserType(userType);
                pbdParams.put("enable_sw", enableSw);
                System.out.println("portal switch, user type " + userType + ", enable_sw " + enableSw + ": "
                        + new MainPortalSwitchToSwExtServiceImpl().mainPortalMenuInfo());
            }
        }
    }

    /** An OpenAPI query asks the mall app for its filter when a route is given. */
    static void apiQueryFilter() {
        DispatchServiceHelper.register("MalBasedataFilterService", new Object() {
            public QFilter getFilter(String route, QFilter filter, Map<String, Object> reqData) {
                return new QFilter("route", "=", route).and(filter);
            }
        });
        QFilter incoming = new QFilter("enable", "=", "1");
        for (String route : new String[]{"goods", " "}) {
            System.out.println("OpenAPI filter, route '" + route + "': "
                    + new ApiQueryMalExtPlugin().getFilter(incoming, Map.of("data", Map.of("route", route))));
        }
    }

    /** User-defined functions and the function-parameter editor. */
    static void functions() {
        MainEntityType param = new MainEntityType("pur_availabledataparam", "可用量取数参数", "pur");
        param.addProperty(new ComboProp("qtypropertydim", "数量字段取值维度", "qty"));
        EntityMetadataCache.register(param);
        PURCHASE.orderStock.put(501L, Map.of("qty", new BigDecimal("8"), "basicqty", new BigDecimal("16")));
        FunctionManage.get().register(new PurAvailableStockDataFunction());
        FunctionManage.get().register(new ScMultiJointDataChannelConfig());

        BillEntityType order = (BillEntityType) EntityMetadataCache.getDataEntityType("pur_order");
        DynamicObject row = new DynamicObject(order).getDynamicObjectCollection("billentry").addNew().set("id", 501L);
        for (String target : new String[]{"pur_deliveryschedule", "pur_receipt"}) {
            CRExpressionContext context = new CRExpressionContext(order, new BillEntityType(target, target, "pur"), row,
                    Map.of("materialentry.id", order.getAllEntities().get("billentry").getProperty("id")));
            BOSUDFunction function = FunctionManage.get().getFunction("getAvailableStockData").getInstance(context);
            try {
                System.out.println("getAvailableStockData, pur_order -> " + target + ": () = " + function.call()
                        + ", ('basicqty') = " + function.call("basicqty") + ", service asked " + PURCHASE.stockCalls + " time(s)");
            } catch (KDException e) {
                System.out.println("getAvailableStockData, pur_order -> " + target + ": " + e.getMessage());
            }
        }
        ThreadCache.clear();

        PurAvailableStockDataEdit edit = new PurAvailableStockDataEdit();
        edit.setView(editorView(bill("pur_funcparam", "取数参数", "pur", "qtypropertydim"), "pur_funcparam"));
        edit.setFuncId("getAvailableStockData");
        edit.afterCreateNewData(new EventObject(edit));
        for (String dim : new String[]{" ", "basicqty"}) {
            edit.getModel().setValue("qtypropertydim", dim);
            StringBuilder message = new StringBuilder();
            Boolean passed = edit.checkSetting(message);
            System.out.println("function parameter '" + dim + "': check " + passed + " " + message
                    + (passed ? ", setting " + edit.getSetting() : ""));
        }

        BOSUDFunction channel = FunctionManage.get().getFunction("getCosmicJointDataChannelId").getInstance(null);
        System.out.println("channel id: " + channel.call() + ", again " + channel.call());
        ThreadCache.clear();
        System.out.println("channel id in a new request scope: " + channel.call());
    }

    /** The business-tracking parameter editor, then the operation it configures. */
    static void businessTracking() {
        MainEntityType tracking = bill("pbd_executetracking", "执行关系", "pbd", "entryentity.sourceentity");
        Object[][] configs = {{"T1", "采购执行", true, "pur_order"}, {"T2", "停用", false, "pur_order"}, {"T3", "销售执行", true, "sm_order"}};
        for (Object[] config : configs) {
            DynamicObject saved = new DynamicObject(tracking).set("id", config[0]).set("number", "N" + config[0])
                    .set("name", config[1]).set("enable", config[2]);
            for (int i = 0; i < 2; i++) {
                saved.getDynamicObjectCollection("entryentity").addNew().set("sourceentity", new DynamicObject(REF).set("id", config[3]));
            }
            BusinessDataServiceHelper.save(saved);
        }
        FormView editorView = editorView(bill("pbd_trackingparam", "追踪参数", "pbd", "executeconfig", "showformid", "entrynumber"),
                "pur_order", "executeconfig", "entrynumber");
        BusinessTrackingParamPlugin editor = new BusinessTrackingParamPlugin();
        editor.setView(editorView);
        editor.afterCreateNewData(new EventObject(editor));
        System.out.println("executeconfig items " + ((ComboEdit) editorView.getControl("executeconfig")).getComboItems()
                + ", entrynumber items " + ((ComboEdit) editorView.getControl("entrynumber")).getComboItems());
        StringBuilder message = new StringBuilder();
        System.out.println("check empty: " + editor.check(message) + " " + message);
        editor.show(new CustOperationParameter("{\"executetrackingid\":\"T1\",\"showformid\":\"pbd_businesstrackinggraph\","
                + "\"entrynumber\":\"billentry\"}"));
        CustOperationParameter parameter = new CustOperationParameter(null);
        editor.save(parameter);
        System.out.println("check: " + editor.check(new StringBuilder()) + ", saved " + parameter.getParameter());

        Map<String, Object> opMeta = Map.of("parameter", Map.of("parameter", parameter.getParameter()));
        ListSelectedRowCollection selected = new ListSelectedRowCollection();
        ListSelectedRow row = new ListSelectedRow();
        row.setPrimaryKeyValue(100L);
        row.setBillNo("PO-1");
        row.setEntryEntityKey("billentry");
        row.setEntryPrimaryKeyValue(201L);
        selected.add(row);
        FormShowParameter listShow = new FormShowParameter();
        listShow.setPageId("list1");
        ListView list = new ListView(listShow, "pur_order", selected);
        new BusinessTrackingOperation().execute(list, opMeta);
        printShown("from a list", list);
        selected.clear();
        new BusinessTrackingOperation().execute(list, opMeta);
        System.out.println("from a list with no row: " + list.getTips());

        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("pur_order").set("id", 100L).set("billno", "PO-1");
        bill.getDynamicObjectCollection("billentry").addNew().set("id", 201L);
        FormShowParameter billShow = new FormShowParameter();
        billShow.setPageId("bill1");
        EntryGrid grid = new EntryGrid("billentry");
        grid.setSelectRows(0);
        BillView billView = new BillView(billShow, new BillModel(bill), null);
        billView.addControl(grid);
        new BusinessTrackingOperation().execute(billView, Map.of("parameter", Map.of("parameter",
                "{\"executetrackingid\":\"T1\",\"showformid\":\"pbd_businesstracker\",\"entrynumber\":\"billentry\"}")));
        printShown("from a bill", billView);
    }

    /** The open-form parameter editor, then the operation opening the form it set. */
    static void openForm() {
        MainEntityType paramForm = bill("scm_openformparam", "打开表单参数", "scm", "modeltype", "showtype", "targetkey",
                "entryentity.key", "entryentity.formula", "entryentity.formuladesc", "entryentity.multi");
        paramForm.addProperty(new BasedataProp("form", "表单"));
        FormShowParameter designer = new FormShowParameter();
        designer.setCustomParams(new HashMap<>(Map.of("context", "ctx-pur_order", "metaType", "bill")));
        FormShowParameter show = new FormShowParameter();
        show.setFormId("scm_openformparam");
        FormView view = new FormView(show, new AbstractFormDataModel(new DynamicObject(paramForm)),
                new FormView(new FormShowParameter(), null, new FormView(designer, null, null)));
        TextEdit formula = new TextEdit("formula");
        AbstractGrid grid = new AbstractGrid("entryentity");
        view.addControl(formula).addControl(grid);
        ScmOpenFormParaEditPlugin editor = new ScmOpenFormParaEditPlugin();
        editor.setView(view);
        editor.registerListener(new EventObject(editor));
        editor.show(new CustOperationParameter("{\"modeltype\":\"bill\",\"form\":\"meta-pur_receipt\",\"customParams\":["
                + "{\"key\":\"no\",\"formula\":\"billno\",\"formulaDesc\":\"单据编号\",\"multi\":false},"
                + "{\"key\":\"nos\",\"formula\":\"billno\",\"multi\":true}]}"));
        grid.getEntryState().setFocusRow(1);
        formula.click();
        FormShowParameter opened = view.getShownForms().get(0);
        printShown("formula click", view);
        editor.closedCallBack(new ClosedCallBackEvent(view, opened.getCloseCallBack().getActionId(),
                Map.of("RuleCondition", "billno + '/' + getCosmicJointDataChannelId()", "RuleDescription", "编号/通道")));
        CustOperationParameter parameter = new CustOperationParameter(null);
        editor.save(parameter);
        System.out.println("saved " + parameter.getParameter());

        DynamicObject[] bills = {BusinessDataServiceHelper.newDynamicObject("pur_order").set("id", 100L).set("billno", "PO-1"),
            BusinessDataServiceHelper.newDynamicObject("pur_order").set("id", 101L).set("billno", "PO-2")};
        for (DynamicObject bill : bills) {
            BusinessDataServiceHelper.save(bill);
        }
        Map<String, Object> opMeta = Map.of("parameter", Map.of("parameter", parameter.getParameter()));
        ListView list = new ListView(new FormShowParameter(), "pur_order", new ListSelectedRowCollection());
        ScmOpenFormOperation operation = new ScmOpenFormOperation();
        operation.setEntity("pur_order", bills, new ScmOpenFormService());
        operation.execute(list, opMeta);
        printShown("from a list of two bills", list);
        BillView billView = new BillView(new FormShowParameter(), new BillModel(bills[1]), null);
        operation.setEntity("pur_order", new DynamicObject[]{bills[1]}, new ScmOpenFormService());
        operation.execute(billView, opMeta);
        printShown("from bill PO-2", billView);
    }

    /** The editors of the validators' parameters. */
    static void validationEditors() {
        String[][] links = {{"L1", "pur_order", "pur_receipt", "3DNB1TJBXL99"}, {"L2", "pur_receipt", "pur_order", "3DNB1TJBXL99"},
            {"L3", "pur_order", "pur_receipt", "OTHER"}};
        for (String[] link : links) {
            BusinessDataServiceHelper.save(new DynamicObject(bill("pbd_linkbillnode", "关联单据节点", "pbd")).set("id", link[0])
                    .set("number", "link-" + link[0]).set("sourceentity", new DynamicObject(REF).set("id", link[1]))
                    .set("targetentity", new DynamicObject(REF).set("id", link[2])).set("definelink", new DynamicObject(REF).set("id", link[3])));
        }
        String[] combos = {"coreentitydim", "linkbillconfig", "coreqtyfield", "qtyfield"};
        FormView view = editorView(bill("pur_verifyparam", "可用量校验参数", "pur", combos), "pur_receipt", combos);
        VerifyAvailableParamPlugin editor = new VerifyAvailableParamPlugin();
        editor.setView(view);
        editor.afterCreateNewData(new EventObject(editor));
        for (String combo : combos) {
            System.out.println("" + combo + " = " + view.getModel().getValue(combo) + ", items "
                    + ((ComboEdit) view.getControl(combo)).getComboItems());
        }
        StringBuilder message = new StringBuilder();
        System.out.println("checkValidation: " + editor.checkValidation(message) + " " + message.toString().replace("\t\n", " "));
        editor.show(new CustValidation("{\"coreentitydim\":\"pur_order\",\"linkbillconfig\":\"L1\","
                + "\"coreqtyfield\":\"receivebaseqty\",\"qtyfield\":\"basicqty\"}"));
        CustValidation saved = new CustValidation(null);
        System.out.println("checkValidation: " + editor.checkValidation(new StringBuilder()));
        editor.save(saved);
        System.out.println("saved " + saved.getParameter());

        VerifyMaxStockParamPlugin maxStock = new VerifyMaxStockParamPlugin();
        maxStock.setView(editorView(bill("pur_maxstockparam", "最高库存参数", "pur", "verifybasicqtydim", "assistfield"), "pur_receipt"));
        maxStock.show(new CustValidation("{}"));
        maxStock.getModel().setValue("assistfield", "");
        maxStock.save(saved);
        System.out.println("shown {}, saved " + saved.getParameter());
        maxStock.getModel().setValue("verifybasicqtydim", " ");
        message.setLength(0);
        System.out.println("checkValidation: " + maxStock.checkValidation(message) + " " + message.toString().trim());
    }

    /** The quantity validators run on a bill's rows. */
    static void validators() {
        PURCHASE.available.put("7001", new BigDecimal("6"));
        PURCHASE.available.put("7002", new BigDecimal("10"));
        PURCHASE.shipped.put("9001", "9");
        PURCHASE.shipped.put("9002", "10");
        Map<String, Map<String, String>> links = Map.of("order", Map.of("targetLinkFiledKey", "poentryid"));
        DispatchServiceHelper.register("IPbdBusinessTrackingService", new Object() {
            public Map<String, String> getLinkEntityConfig(String linkBillConfig) {
                return links.get(linkBillConfig);
            }
        });

        DynamicObjectCollection rows = BusinessDataServiceHelper.newDynamicObject("pur_receipt").getDynamicObjectCollection("materialentry");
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
            System.out.println("available stock, " + run[0] + (run[1].isEmpty() ? ", all rows: " : ", row 3 selected: ")
                    + validator.getMessages());
        }

        bill("im_purreceivebill", "采购入库单", "im", "billentry.id");
        DynamicObject[] warehouses = {new DynamicObject(REF).set("id", 11L), new DynamicObject(REF).set("id", 12L)};
        DynamicObject bill = receiveBill(false, warehouses[0], new Object[][]{{1L, 9001L, 4}, {2L, 9002L, 3}});
        BusinessDataServiceHelper.save(receiveBill(false, warehouses[1], new Object[][]{{5L, 9001L, 6}}));
        BusinessDataServiceHelper.save(receiveBill(true, warehouses[0], new Object[][]{{6L, 9001L, 100}}));
        for (String parameter : new String[]{null, "{\"verifybasicqtydim\":\"warehouse\"}"}) {
            Map<String, Object> validation = new HashMap<>();
            validation.put("parameter", parameter);
            VerifyMaxSumStockBasicQtyValidator validator = new VerifyMaxSumStockBasicQtyValidator();
            validator.setContext("im_purreceivebill", "receive", "receive", validation, new OperateOption(),
                    rows(bill.getDynamicObjectCollection("billentry")));
            validator.validate();
            System.out.println("max sum, parameter " + parameter + ": " + validator.getMessages());
        }
    }

    private static DynamicObject receiveBill(boolean virtual, DynamicObject warehouse, Object[][] rows) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("im_purreceivebill").set("isvirtualbill", virtual)
                .set("ischargeoff", false).set("ischargeoffed", false).set("supplier", new DynamicObject(REF).set("issuppcolla", true));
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
}
