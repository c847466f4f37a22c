/*
 * Checks that the total base quantity booked against each order or sales-out entry stays within
 * the quantity returned by a remote purchase service. The total counts this bill together with
 * other stored bills of the same entity. Qualifying rows are summed per dimension entry id, and
 * the ids, plus the warehouses per entry in warehouse mode, go to a remote method chosen by the
 * verification dimension. Stored bills that are non-virtual, not charge-off and not being
 * validated are then queried, and their base quantities are added to the same totals. Each row
 * whose dimension total exceeds the remote figure gets a message, and a remote failure is logged
 * and rethrown.
 */
package kd.bos.ext.scm.validation;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.ext.scm.Util.OperateTypeVerifyHelper;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 核算单据和采购订单行数量比较合计的校验插件
 */
public final class VerifyMaxSumStockBasicQtyValidator extends AbstractValidator {

    private static final Log log = LogFactory.getLog(VerifyMaxSumStockBasicQtyValidator.class);
    private static final String VERIFYBASICQTYDIM = "verifybasicqtydim";
    private static final String ASSISTFIELD = "assistfield";

    @Override
    public void validate() {
        // 操作编码校验
        if (!checkOperateType()) {
            return;
        }
        // 获取规则参数信息
        Object parameterValue = getValidation().get("parameter");
        // The order and warehouse defaults apply only without a JSON parameter; with one, both
        // values come from its keys.
        String parameter = parameterValue == null ? null : String.valueOf(parameterValue);
        String verifyBasicQtyDim = "order";
        String assistField = "warehouse";
        if (parameter != null && !parameter.trim().isEmpty()) {
            // 校验维度 - 辅助字段
            Map<String, String> paramMap = SerializationUtils.fromJsonString(parameter, Map.class);
            verifyBasicQtyDim = paramMap.get(VERIFYBASICQTYDIM);
            assistField = paramMap.get(ASSISTFIELD);
        }
        // Entity number of the bill being validated; the stored-bill query later runs against this
        // same entity.
        String entityKey = getValidateContext().getEntityNumber();
        // 根据校验维度编码，确定领域策略
        String stockDimField = null;
        String warehouseField = "warehouse";
        String stockMethodName = null;
        // The dimension picks the row field that identifies the core entry and the remote method.
        // order and warehouse use mainbillentryid with queryOrderStockBasicQty, while salout uses
        // srcsysbillentryid with querySalOutStockBasicQty. Only warehouse mode reads assistField,
        // and it falls back to warehouse when that is null or empty.
        if ("order".equals(verifyBasicQtyDim)) {
            stockDimField = "mainbillentryid";
            stockMethodName = "queryOrderStockBasicQty";
        } else if ("salout".equals(verifyBasicQtyDim)) {
            stockDimField = "srcsysbillentryid";
            stockMethodName = "querySalOutStockBasicQty";
        } else if ("warehouse".equals(verifyBasicQtyDim)) {
            stockDimField = "mainbillentryid";
            if (assistField != null && !assistField.isEmpty()) {
                warehouseField = assistField;
            } else {
                warehouseField = "warehouse";
            }
            stockMethodName = "queryOrderStockBasicQty";
        }
        
        // 收集当前单据分录的维度字段值
        ExtendedDataEntity[] extendedDataEntities = getDataEntities();
        Collection<Object> verifyBillEntryPks = new HashSet<>(1024);
        // orderDimMap holds the running base quantity per dimension entry id string, first from
        // this bill's rows and later raised by stored bills. coreBillEntryOfAssistDataMap holds
        // the warehouse ids seen per entry id.
        Map<String, BigDecimal> orderDimMap = new HashMap<>(1024);
        Map<String, Collection<Long>> coreBillEntryOfAssistDataMap = new HashMap<>(1024);
        // The validated bills, left out of the saved-bill query so their rows are not counted twice.
        Collection<Object> billPks = new HashSet<>(16);
        DynamicObject bill = null;
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject dynamicObject = extendedDataEntity.getDataEntity();
            bill = (DynamicObject) dynamicObject.getParent();
            // Every parent bill id is collected, even for rows that fail the checks below.
            billPks.add(bill.getPkValue());
            // Only rows that pass both the bill-level and entry-level checks feed the totals and
            // the remote query.
            if (checkBill(bill) && checkEntry(dynamicObject)) {
                BigDecimal baseQty = dynamicObject.getBigDecimal("baseqty");
                String stockDimEntryId = dynamicObject.getString(stockDimField);
                BigDecimal stepOrderQty = orderDimMap.get(stockDimEntryId);
                if (stepOrderQty == null) {
                    stepOrderQty = BigDecimal.ZERO;
                }
                stepOrderQty = stepOrderQty.add(baseQty);
                orderDimMap.put(stockDimEntryId, stepOrderQty);
                
                Collection<Long> wareHouseColl = coreBillEntryOfAssistDataMap.get(stockDimEntryId);
                if (wareHouseColl == null) {
                    wareHouseColl = new HashSet<>(1024);
                }
                // The assist field is read through its .id path. In modes other than warehouse
                // this is still the warehouse field.
                Long warehouseId = dynamicObject.getLong(warehouseField + ".id");
                wareHouseColl.add(warehouseId);
                coreBillEntryOfAssistDataMap.put(stockDimEntryId, wareHouseColl);
                
                // The raw field value is kept for the in filters below, while the maps above use
                // its string form.
                verifyBillEntryPks.add(dynamicObject.get(stockDimField));
            }
        }
        if (verifyBillEntryPks.isEmpty()) {
            // 没有数据，就不再往下进行
            return;
        }
        // 根据内部单据流转关系标识，查询外部协同关联的订单可用数量
        Map<String, BigDecimal> srmStockDimMap = new HashMap<>(verifyBillEntryPks.size());
        try {
            Collection<String> queryBillEntryIdsParam = new HashSet<String>(verifyBillEntryPks.size());
            // Entry ids are sent as strings, which match the keys read back into srmStockDimMap.
            verifyBillEntryPks.forEach(entryPk -> queryBillEntryIdsParam.add(entryPk.toString()));
            Map<String, String> customParamMap = new HashMap<>(2);
            if ("warehouse".equals(verifyBasicQtyDim)) {
                // 仅当选择仓库为依据时才需要添加仓库辅助数据
                customParamMap.put("warehouseAssistData", SerializationUtils.toJsonString(coreBillEntryOfAssistDataMap));
            }
            // A fixed channel id passed to the remote service in every mode.
            customParamMap.put("sourceJointChannelId", "24BNIGS5JY/Z");
            Map<String, String> orderDimDataMap = (Map<String, String>) DispatchServiceHelper.invokeBizService("scm", "pur", "IPurAvailableStockBasicQtyService", stockMethodName, new Object[] {queryBillEntryIdsParam, customParamMap});
            // Each returned value is parsed as a BigDecimal, so a non-numeric string throws; the
            // catch below logs that and rethrows it.
            if (!orderDimDataMap.isEmpty()) {
                for (Map.Entry<String, String> entry : orderDimDataMap.entrySet()) {
                    srmStockDimMap.put(entry.getKey(), new BigDecimal(entry.getValue()));
                }
            }
        } catch (RuntimeException runtimeException) {
            if (log.isWarnEnabled()) {
                // Logs the cause's message when there is one, then rethrows the original
                // exception, so the operation fails instead of passing unchecked.
                Throwable cause = runtimeException.getCause() != null ? runtimeException.getCause() : runtimeException;
                log.warn("runtimeExceptionMessage:{}", String.valueOf(cause.getMessage()));
            }
            throw runtimeException;
        }
        // With no remote quantities there is nothing to compare against, and no message is
        // produced.
        if (srmStockDimMap.isEmpty()) {
            return;
        }
        // 根据当前单据收集的分录，在核算单据中的维度，进行比较合计
        QFilter qFilter = new QFilter("isvirtualbill", "=", "0").and(new QFilter("ischargeoff", "=", "0")).and(new QFilter("ischargeoffed", "=", "0"))
                .and(new QFilter("id", "not in", billPks));
        if ("order".equals(verifyBasicQtyDim)) {
            qFilter.and(new QFilter("billentry.mainbillentryid", "in", verifyBillEntryPks));
        } else if ("salout".equals(verifyBasicQtyDim)) {
            qFilter.and(new QFilter("billentry.srcsysbillentryid", "in", verifyBillEntryPks));
        } else if ("warehouse".equals(verifyBasicQtyDim)) {
            // Warehouse mode filters on the union of all warehouses seen, not on each entry's own
            // set.
            Collection<Long> wareHouseIds = new HashSet<>(1024);
            for (Map.Entry<String, Collection<Long>> entry : coreBillEntryOfAssistDataMap.entrySet()) {
                Collection<Long> entryValue = entry.getValue();
                if (entryValue != null && !entryValue.isEmpty()) {
                    wareHouseIds.addAll(entryValue);
                }
            }
            qFilter.and(new QFilter("billentry.mainbillentryid", "in", verifyBillEntryPks)).and(new QFilter("billentry." + warehouseField, "in", wareHouseIds));
        }
        try (
                DataSet dataSet = QueryServiceHelper.queryDataSet("VerifyMaxSumStockBasicQtyOpAction", entityKey, "billentry.mainbillentryid mainbillentryid,billentry.srcsysbillentryid srcsysbillentryid,billentry.baseqty baseqty", new QFilter[]{qFilter}, "id");
        ) {
            DataSet groupDataSet = dataSet.groupBy(new String[] {"mainbillentryid", "srcsysbillentryid", "baseqty"}).sum("baseqty").finish();
            while (groupDataSet.hasNext()) {
                Row row = groupDataSet.next();
                // Each grouped row's summed baseqty is added to its entry's running total, taking
                // the id from mainbillentryid or srcsysbillentryid according to the dimension. For
                // example, 6 on this bill plus 4 from stored bills gives 10.
                BigDecimal baseQty = row.getBigDecimal("baseqty");
                String stockDimEntryId = row.getString(stockDimField);
                BigDecimal stepOrderQty = orderDimMap.get(stockDimEntryId);
                if (stepOrderQty == null) {
                    stepOrderQty = BigDecimal.ZERO;
                }
                stepOrderQty = stepOrderQty.add(baseQty);
                orderDimMap.put(stockDimEntryId, stepOrderQty);
            }
            groupDataSet.close();
        }
        // 业务校验 - 业务规则: 确认接收后，当前单据关联订单的关联核算单据总数量，不能超出外部协同的订单发货数量。
        StringBuilder checkMessage = null;
        // rowIndex counts every data entity from 1, including rows that failed the checks.
        int rowIndex = 1;
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            checkMessage = new StringBuilder();
            DynamicObject dynamicObject = extendedDataEntity.getDataEntity();
            String mainBillNumber = dynamicObject.getString("mainbillnumber");
            String stockDimEntryId = dynamicObject.getString(stockDimField);
            // A row that failed the checks is still compared when its entry id matches one that
            // was totalled. With a total of 10 against a remote figure of 8, 10 > 8 flags the row;
            // at exactly 8 it passes.
            BigDecimal stockDimQty = orderDimMap.get(stockDimEntryId);
            BigDecimal srmStockDimQty = srmStockDimMap.get(stockDimEntryId);
            // Rows on the same dimension entry share one total, so each of them is flagged. The
            // two plain-string quantities are passed as extra message arguments. An entry with no
            // supplier-side quantity is not compared.
            if (stockDimQty != null && srmStockDimQty != null && stockDimQty.compareTo(srmStockDimQty) > 0) {
                checkMessage.append(ResManager.loadKDString("第{0}行确认接收后，订单{1}的关联数量将超过供应商发货数量", "VerifyMaxSumStockBasicQtyValidator_0", "bos-ext-scm", new Object[] {rowIndex, mainBillNumber, stockDimQty.toPlainString(), srmStockDimQty.toPlainString()}));
            }
            ++rowIndex;
            if (checkMessage.length() > 0) {
                addMessage(extendedDataEntity, checkMessage.toString());
            }
        }
    }

    @Override
    public Set<String> preparePropertys() {
        // Adds the bill and entry fields read by checkBill, checkEntry, the totals and the
        // message.
        Set<String> propertys = super.preparePropertys();
        propertys.add("supplier");
        propertys.add("qty");
        propertys.add("seq");
        propertys.add("baseqty");
        propertys.add("mainbillentryid");
        propertys.add("srcsysbillentryid");
        propertys.add("mainbillnumber");
        propertys.add("invscheme");
        propertys.add("warehouse");
        propertys.add("isvirtualbill");
        propertys.add("ischargeoffed");
        propertys.add("ischargeoff");
        propertys.add("srcbillentity");
        return propertys;
    }

    @Override
    public String getEntityKey() {
        // Each data entity is a billentry row, and its parent is the bill header that checkBill
        // reads.
        return "billentry";
    }
    
    private boolean checkOperateType() {
        // Uses the operation type, unlike the material entry validator, which passes the operation
        // number.
        return OperateTypeVerifyHelper.verifyOperateTypeCanExecute(this.entityKey, this.getOperateType());
    }
    
    /**
     * A bill qualifies only if it is not virtual, its inventory scheme's bizdirection is not 1 and
     * its supplier has issuppcolla set. A missing scheme or supplier does not reject it.
     */
    private boolean checkBill(DynamicObject bill) {
        Boolean checkFlag = Boolean.TRUE;
        // 必须是非虚拟
        boolean isvirtualbill = bill.getBoolean("isvirtualbill");
        if (isvirtualbill) {
            checkFlag = Boolean.FALSE;
        }
        // 库存事务业务方向为1的单据不校验
        DynamicObject invscheme = bill.getDynamicObject("invscheme");
        if (invscheme != null) {
            String bizdirection = invscheme.getString("bizdirection");
            if ("1".equals(bizdirection)) {
                checkFlag = Boolean.FALSE;
            }
        }
        // 供应商必须是协同供应商
        DynamicObject supplier = bill.getDynamicObject("supplier");
        if (supplier != null) {
            boolean issuppcolla = supplier.getBoolean("issuppcolla");
            if (!issuppcolla) {
                checkFlag = Boolean.FALSE;
            }
        }
        return checkFlag;
    }
    
    private boolean checkEntry(DynamicObject row) {
        Boolean checkFlag = Boolean.TRUE;
        // 源单实体
        String srcbillentity = row.getString("srcbillentity");
        // Only rows whose source entity is pm_purorderbill are checked, and a null source entity
        // fails.
        if (!"pm_purorderbill".equals(srcbillentity)) {
            checkFlag = Boolean.FALSE;
        }
        return checkFlag;
    }
    
}
