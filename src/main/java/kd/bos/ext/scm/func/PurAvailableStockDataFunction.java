/*
 * Expression function "getAvailableStockData" used when converting a "pur_order" or "scp_order"
 * into a "pur_deliveryschedule" or "scp_saloutstock". It returns the available quantity of the
 * source order entry behind the active target row. call() checks both bill types, then picks the
 * quantity property: the default of the "pur_availabledataparam" combo field, or the single
 * argument. It then reads the entry id from "materialentry.id" and looks the quantity up through a
 * per-thread cache. On a miss, the cache loader asks the remote "getOrderStockBasicQty" service.
 * The batch path returns an empty map.
 */
package kd.bos.ext.scm.func;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.cache.CacheLoader;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.runtime.CRExpressionContext;
import kd.bos.entity.formula.ExpressionContext;
import kd.bos.entity.function.BOSBatchFunction;
import kd.bos.entity.function.BOSUDFunction;
import kd.bos.entity.function.BatchFuncRunParam;
import kd.bos.entity.property.ComboProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.ext.scm.constant.VerifyAvailableParamConstant;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * @Description : 取数的UDF函数：根据订单分录id去取来源单据分录的可用量数据，并做请求级缓存。
 */
public final class PurAvailableStockDataFunction implements BOSUDFunction, BOSBatchFunction {

    /**
     * Set only by the context constructor, so call() works only on instances made through
     * getInstance; the no-argument instance has no context.
     */
    private CRExpressionContext context;

    private final static Log log = LogFactory.getLog(PurAvailableStockDataFunction.class);

    public PurAvailableStockDataFunction() {
    }

    @Override
    public BOSUDFunction getInstance(ExpressionContext expressionContext) {
        // Each expression context gets its own instance. The cast means a context that is not a
        // CRExpressionContext fails with ClassCastException.
        return new PurAvailableStockDataFunction(expressionContext);
    }


    public PurAvailableStockDataFunction(ExpressionContext context) {
        this.context = (CRExpressionContext) context;
    }


    @Override
    public String getName() {
        return "getAvailableStockData";
    }


    @Override
    public Object call(Object... objects) {
        BigDecimal stockQty = BigDecimal.ZERO;
        //目标单据单据类型
        BillEntityType tgtMainType = context.getTgtMainType();
        //目标单据源头单据类型
        BillEntityType srcMainType = context.getSrcMainType();
        // The type check runs before any row data is touched, so an unsupported pair throws even
        // when there is no active row.
        if (!verifySourceType(srcMainType) || !verifyTargetType(tgtMainType)) {
            throw new KDException(new ErrorCode("",
                    ResManager.loadKDString("来源单据和目标单据不满足本函数使用范围，请勿配置使用。", "PurAvailableStockDataFunction_0",
                            "bos-ext-scm", new Object[0])));
        }
        //目标行数据
        DynamicObject activeRow = context.getActiveRow();

        Map<String, DynamicProperty> fldProperties = context.getFldProperties();
        // With no active row the result stays BigDecimal.ZERO.
        if (activeRow != null) {
            Map<String, String> customParamMap = new HashMap<>(1);
            MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType("pur_availabledataparam");
            IDataEntityProperty valuePropertyType = mainEntityType.getAllFields().get(VerifyAvailableParamConstant.QTYPROPERTYDIM);
            String qtyPropertyDim = ((ComboProp) valuePropertyType).getDefValue().toString();
            // Only exactly one argument overrides the default. No arguments, or two or more, keep
            // the combo field's default value.
            if (objects != null && objects.length == 1) {
                qtyPropertyDim = objects[0].toString();
            }
            customParamMap.put("tgtbilltype", tgtMainType.getName());
            customParamMap.put("valueproperty", qtyPropertyDim);
            DynamicProperty entryIdPro = fldProperties.get("materialentry.id");
            // The id value is parsed from its string form, so a non-numeric value throws
            // NumberFormatException.
            Long entryId = Long.parseLong(entryIdPro.getValue(activeRow).toString());
            stockQty = getSingleOrderAvailableQtyCache(qtyPropertyDim, entryId, customParamMap);
        }
        return stockQty;
    }


    /**
     * batch方式暂无实现，返回空结果，仅用于适配批量执行时在表达式中使用本UDF函数。
     */
    @Override
    public Map<BatchFuncRunParam, Object> batchCall(Set<BatchFuncRunParam> set) {
        return new HashMap<>(1024);
    }


    /**
     * 使用ThreadCache.get方法实现请求级缓存的获取
     *
     * @param qtyPropertyDim 取数量性质
     * @param orderEntryId   来源单据分录id
     */
    private BigDecimal getSingleOrderAvailableQtyCache(String qtyPropertyDim, Long orderEntryId,
                                                       Map<String, String> customParamMap) {

        // The key holds only the entry id. Within one thread cache, the map first loaded for entry
        // 1001 is reused by later calls for 1001, even with a different quantity property or
        // target bill type.
        String cacheKey = String.format("getOrderAvailableQty(%s)", orderEntryId);
        CacheValue cacheValue = ThreadCache.get(cacheKey, new CacheLoader<CacheValue>() {
            @Override
            public CacheValue load() {
                return new CacheValue(getSingleOrderAvailableQty(orderEntryId, customParamMap));
            }
        });
        // The cached map is keyed by quantity property name, e.g. "qty" or "basicqty" as
        // CacheValue reads them. With no map for the entry the quantity is zero.
        Map<String, BigDecimal> orderAvailableMap = cacheValue.getOrderAvailableMap();
        return orderAvailableMap == null ? BigDecimal.ZERO : orderAvailableMap.get(qtyPropertyDim);
    }


    /**
     * 根据订单分录id直接去取来源单据分录的可用量数据。
     *
     * @param orderEntryId 来源单据分录id
     */
    private Map<String, BigDecimal> getSingleOrderAvailableQty(Long orderEntryId,
                                                               Map<String, String> customParamMap) {
        // The service takes a collection of entry ids, so a one-element list is sent and the reply
        // is read back by the same id.
        Collection<Long> orderEntryIdsParam = new ArrayList<>(1);
        orderEntryIdsParam.add(orderEntryId);
        Map<String, BigDecimal> orderAvailableDataMap = null;
        try {
            Map<Long, Map<String, BigDecimal>> resultDataMap = (Map<Long, Map<String, BigDecimal>>) DispatchServiceHelper.invokeBizService("scm",
                    "pur", "IPurAvailableStockBasicQtyService",
                    "getOrderStockBasicQty",
                    new Object[]{orderEntryIdsParam, customParamMap});
            // A null reply, or one without this id, leaves the map null; the wrapping CacheValue
            // still caches that outcome.
            if (resultDataMap != null) {
                orderAvailableDataMap = resultDataMap.get(orderEntryId);
            }
        } catch (RuntimeException runtimeException) {
            // The message is logged at warn level and the same exception is rethrown, so callers
            // see the original type and stack.
            if (log.isWarnEnabled()) {
                log.warn("PurAvailableStockDataFunction#exceptionmessage:{}",
                        String.valueOf(runtimeException.getMessage()));
            }
            throw runtimeException;
        }
        return orderAvailableDataMap;
    }

    /**
     * 静态内部类，用来封装缓存value。
     */
    static class CacheValue {
        /**
         * Null when the service returned nothing for the entry. The wrapper itself is never null,
         * so that empty outcome can still be cached.
         */
        private final Map<String, BigDecimal> orderAvailableMap;

        public CacheValue(Map<String, BigDecimal> orderAvailableMap) {
            this.orderAvailableMap = orderAvailableMap;
        }

        public Map<String, BigDecimal> getOrderAvailableMap() {
            return orderAvailableMap;
        }

        public BigDecimal getQty() {
            return getOrderAvailableMap().get("qty");
        }

        public BigDecimal getBasicQty() {
            return getOrderAvailableMap().get("basicqty");
        }
    }

    /**
     * 校验来源单据否可以去取目标单据的可用量
     */
    private boolean verifySourceType(BillEntityType billEntityType) {
        boolean flag = Boolean.FALSE;
        // Only purchase orders and supplier-side orders are accepted as source bills.
        if ("pur_order".equals(billEntityType.getName()) || "scp_order".equals(billEntityType.getName())) {
            flag = Boolean.TRUE;
        }
        return flag;
    }

    /**
     * 校验目标单据否可以去取可用量
     */
    private boolean verifyTargetType(BillEntityType billEntityType) {
        boolean flag = Boolean.FALSE;
        // Only delivery schedules and supplier sales-out bills are accepted as target bills.
        if ("pur_deliveryschedule".equals(billEntityType.getName()) || "scp_saloutstock".equals(billEntityType.getName())) {
            flag = Boolean.TRUE;
        }
        return flag;
    }
}
