/*
 * Checks each selected material entry row, so that the basic quantity this bill adds against a
 * linked core-bill entry stays within what the core bill still has available. An optional JSON
 * rule parameter sets the core entity, link config and quantity fields. A remote business service
 * resolves the link config into the row field that holds the core entry id. Selected rows'
 * quantities are summed per core entry id and sent to a second remote service, which returns
 * available quantities. Each selected row whose group total exceeds its figure gets a message.
 */
package kd.bos.ext.scm.validation;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.ext.scm.Util.OperateTypeVerifyHelper;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * 校验单据@物料行的可用库存基本单位数量。
 */
public final class VerifyAvailableStockBasicQtyValidator extends AbstractValidator {

    private static final Log log = LogFactory.getLog(VerifyAvailableStockBasicQtyValidator.class);

    @Override
    public void validate() {
        // 操作编码校验
        if (!checkOperateType()) {
            // When the helper rejects this entity and operation number pair, validation stops and
            // no message is added.
            return;
        }
        // 获取规则参数信息
        Object parameterValue = getValidation().get("parameter");
        // Any non-null parameter object is turned into its string form, and the four defaults
        // below are kept only when it is null or blank.
        String parameter = parameterValue == null ? null : String.valueOf(parameterValue);
        String coreEntityDim = "pur_order";
        String linkBillConfig = "order";
        String coreQtyProperty = "relateoutstockbaseqty";
        String qtyProperty = "basicqty";
        if (parameter != null && !parameter.trim().isEmpty()) {
            // 核心单据实体标识 - 核心关联单据实体配置标识 - 核心数量字段标识 - 当前数量标识
            Map<String, String> paramMap = SerializationUtils.fromJsonString(parameter, Map.class);
            coreEntityDim = paramMap.get("coreentitydim");
            linkBillConfig = paramMap.get("linkbillconfig");
            coreQtyProperty = paramMap.get("coreqtyfield");
            qtyProperty = paramMap.get("qtyfield");
            if (log.isInfoEnabled()) {
                log.info("VerifyAvailableStockBasicQtyValidator#paramMap:{}", SerializationUtils.toJsonString(paramMap));
            }
        }
        // 选中的分录集合
        String listSelectedRowCollectionString = getOption().getVariableValue("bos_listselectedrowcollection", "");
        Collection<Long> selectRowIds = assembleSelectRowIds(listSelectedRowCollectionString);
        
        // 获取单据关联配置
        Map<String, String> linkEntityConfigMap = (Map<String, String>) DispatchServiceHelper.invokeBizService("scm", "pbd", "IPbdBusinessTrackingService", "getLinkEntityConfig", new Object[] { linkBillConfig });
        // The config's targetLinkFiledKey entry names the row field that carries the core entry
        // id, and poentryid is used when that entry is absent.
        String targetLinkFieldKey = linkEntityConfigMap.getOrDefault("targetLinkFiledKey", "poentryid");
        
        // 获取当前单据的所有行的行标识和基本数量
        ExtendedDataEntity[] extendedDataEntities = getDataEntities();
        // Running totals per core entry id, keyed by the string form of the link field.
        Map<String, BigDecimal> coreEntryIdBasicQtyMap = new HashMap<>(1024);
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject dynamicObject = extendedDataEntity.getDataEntity();
            Long entryId = dynamicObject.getLong("id");
            if (selectRowIds.contains(entryId)) {
                String targetCoreKeyValue = dynamicObject.getString(targetLinkFieldKey);
                // Rows whose link is null, empty or 0 are left out of the totals, and so they are
                // never flagged below.
                if (targetCoreKeyValue == null || targetCoreKeyValue.isEmpty() || "0".equals(targetCoreKeyValue)) {
                    continue;
                }
                BigDecimal stepBasicQty = coreEntryIdBasicQtyMap.get(targetCoreKeyValue);
                if (stepBasicQty == null) {
                    stepBasicQty = BigDecimal.ZERO;
                }
                BigDecimal basicQty = dynamicObject.getBigDecimal(qtyProperty);
                // Selected rows that point at the same core entry add up, so rows with basicqty 3
                // and 4 on one entry give a total of 7.
                stepBasicQty = stepBasicQty.add(basicQty);
                coreEntryIdBasicQtyMap.put(targetCoreKeyValue, stepBasicQty);
            }
        }
        // When no selected row is linked there is nothing to check, and the remote service is not
        // called.
        if (coreEntryIdBasicQtyMap.isEmpty()) {
            return;
        }
        // 封装自定义场景、数量字段标识、核心主键值
        Map<String, String> customParamMap = new HashMap<>(64);
        // tgtbilltype and entitykey both carry this validator's entity key, and coreqtyfield and
        // valueproperty both carry the core quantity field.
        customParamMap.put("tgtbilltype", this.entityKey);
        customParamMap.put("coreentity", coreEntityDim);
        customParamMap.put("entitykey", this.entityKey);
        customParamMap.put("qtyfield", qtyProperty);
        customParamMap.put("coreqtyfield", coreQtyProperty);
        customParamMap.put("valueproperty", coreQtyProperty);
        
        // 根据当前配置的自定义场景，和当前单据的属性字段，获取核心单据可用的数量值
        Map<String, BigDecimal> coreEntryBasicQtyMap = (Map<String, BigDecimal>) DispatchServiceHelper.invokeBizService("scm", "pur", "IPurAvailableStockBasicQtyService", "getCoreEntityAvailableBasicQty", new Object[] {coreEntryIdBasicQtyMap, customParamMap});

        // 根据核心单据可用的数量值，和当前单据分录分别得出的总数量基本单位数量，进行对比校验，超出则进行错误信息拼接，如果没有拼接错误信息(长度=0)，后续则不进行提示
        StringBuilder checkMessage = null;
        // rowIndex counts every data entity from 1, selected or not, so the number in the message
        // is the row's position in getDataEntities.
        int rowIndex = 1;
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            checkMessage = new StringBuilder();
            DynamicObject dynamicObject = extendedDataEntity.getDataEntity();
            Long entryId = dynamicObject.getLong("id");
            if (selectRowIds.contains(entryId)) {
                String targetKeyValue = dynamicObject.getString(targetLinkFieldKey);
                String poBillNo = dynamicObject.getString("pobillno");
                // The group total is compared, not the row's own quantity: with the total of 7
                // above and 5 available, both rows get a message. A core entry missing from the
                // result counts as 0 available. An unlinked row compares 0 with 0 and passes.
                BigDecimal selectedBasicQty = coreEntryIdBasicQtyMap.getOrDefault(targetKeyValue, BigDecimal.ZERO);
                BigDecimal coreAvailableBasicQty = coreEntryBasicQtyMap.getOrDefault(targetKeyValue, BigDecimal.ZERO);
                if (selectedBasicQty != null && selectedBasicQty.compareTo(coreAvailableBasicQty) > 0) {
                    checkMessage.append(ResManager.loadKDString("第{0}行确认操作后，将超过订单{1}的最大可执行数量。", "VerifyAvailableStockBasicQtyValidator_0", "bos-ext-scm", new Object[] {rowIndex, poBillNo}));
                }
            }
            // An empty builder means the row passed, and addMessage ties the text to this row's
            // entity.
            if (checkMessage.length() > 0) {
                addMessage(extendedDataEntity, checkMessage.toString());
            }
            ++rowIndex;
        }
    }

    @Override
    public Set<String> preparePropertys() {
        // Adds the entry fields read by this validator and its message to the base class's
        // property set.
        Set<String> propertys = super.preparePropertys();
        //分录序号
        propertys.add("seq");
        //物料编号
        propertys.add("material");
        //单据单位
        propertys.add("unit");
        //基本单位
        propertys.add("basicunit");
        //基本单位数量
        propertys.add("basicqty");
        //关联渠道分录标识
        propertys.add("poentryid");
        //关联渠道单据编号
        propertys.add("pobillno");
        //渠道标识
        propertys.add("jointdatachannelid");
        return propertys;
    }

    @Override
    public String getEntityKey() {
        // Validation runs on materialentry rows, so each data entity is one entry row and its id
        // is the entry id.
        return "materialentry";
    }
    
    private boolean checkOperateType() {
        // This check passes the operation number from getOperateKey, not the operation type.
        return OperateTypeVerifyHelper.verifyOperateNumberCanExecute(this.entityKey, this.getOperateKey());
    }
    
    private Collection<Long> assembleSelectRowIds(String listselectedrowcollection) {
        // Ids are held as Long. List key values are parsed from their string form, so a
        // non-numeric value throws NumberFormatException.
        Collection<Long> selectRows = new HashSet<>(156);
        if (StringUtils.isNotBlank(listselectedrowcollection)) {
            ListSelectedRowCollection rows = SerializationUtils.fromJsonString(listselectedrowcollection, ListSelectedRowCollection.class);
            // A selection that parses to null, is empty or has no entry keys yields an empty set,
            // and then no row is checked.
            if (rows != null && !rows.isEmpty()) {
                Object[] entryPrimaryKeyValues = rows.getEntryPrimaryKeyValues();
                if (entryPrimaryKeyValues != null) {
                    Arrays.stream(entryPrimaryKeyValues).forEach(row -> selectRows.add(Long.valueOf(row.toString())));
                }
            }
        } else {
            // 没有传入列表选中行时，直接取当前单据所有分录的主键
            ExtendedDataEntity[] extendedDataEntities = getDataEntities();
            for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
                DynamicObject dynamicObject = extendedDataEntity.getDataEntity();
                Long entryId = dynamicObject.getLong("id");
                selectRows.add(entryId);
            }
        }
        return selectRows;
    }
}
