// The README's example: plays the host for each job (shared/JOBS.md). It fills the stand-in host
// with small data, creates the plug-in, calls it as the host would and prints what came back.
package kd.bos.host;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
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
import kd.bos.form.FormShowParameter;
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
    }

    /** The purchase app's services, answering from the host's own data. */
    public static class PurchaseService {
        final Map<Long, Map<String, BigDecimal>> orderStock = new HashMap<>();
        int stockCalls;
        int channelCalls;

        public Map<Long, Map<String, BigDecimal>> getOrderStockBasicQty(Collection<Long> entryIds, Map<String, String> custom) {
            stockCalls++;
            Map<Long, Map<String, BigDecimal>> result = new HashMap<>();
            entryIds.forEach(id -> result.put(id, orderStock.get(id)));
            return result;
        }

        public String getCosmicJointDataChannelId() {
            channelCalls++;
            return "channel-" + channelCalls;
        }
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
