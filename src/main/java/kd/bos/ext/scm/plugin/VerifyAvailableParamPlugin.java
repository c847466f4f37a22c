/*
 * Builds the parameter form of an available-quantity validation rule and turns it to and from the
 * rule's JSON parameter. On new data it reads the edited bill's key from the form's metadata
 * context and picks core bills from that bill's app. It then loads the core-bill, link-config,
 * core-quantity and check-quantity dropdowns. Changing the core bill reloads the link-config and
 * core-quantity lists. showValidation copies four stored keys into the model, returnValidation
 * writes them back as JSON, and checkValidation requires three of them to be filled.
 */
package kd.bos.ext.scm.plugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.EntityMetadataUtil;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.validation.CustValidation;
import kd.bos.metadata.entity.validation.CustValidationParamPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 校验可用量：该插件是单据单字段/单据多字段的参数配置插件
 * 
 *
 */
public final class VerifyAvailableParamPlugin extends CustValidationParamPlugin {

    /**
     * Used only by getEntityNumber, to log a failed key lookup.
     */
    private static final Log logger = LogFactory.getLog(VerifyAvailableParamPlugin.class);

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        // 初始化核心单据维度
        String entityNumber = getEntityNumber();
        // Empty for any app other than pur or scp; in that case no dropdown is loaded and no
        // default is set.
        Collection<String> coreEntityDims = getCoreEntityList(entityNumber);
        if (!coreEntityDims.isEmpty()) {
            // The set holds at most one key, so this is that key; for a bill in the pur app it is
            // "pur_order".
            String defaultEntityDimNumber = coreEntityDims.stream().findFirst().get();
            // 核心单据维度
            initCoreEntityCombo(coreEntityDims);
            // 未配置时设置默认值
            if (getModel().getDataEntity().getString("coreentitydim") == null) {
                // This only fills an empty field, but the link-config and core-quantity lists
                // below are always built for this default core bill, not for a stored value.
                getModel().setValue("coreentitydim", defaultEntityDimNumber);
            }
            // 初始化关联单据参数
            initLinkBillConfigCombo(defaultEntityDimNumber, entityNumber);
            // 初始化核心数量字段
            initCoreQtyFieldCombo(defaultEntityDimNumber, entityNumber);
            // 初始化校验数量字段
            initQtyFieldCombo(entityNumber);
        }

    }

    /**
     * 属性值变化监听
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // The property key decides whether the dependent dropdowns must be rebuilt.
        String name = e.getProperty().getName();
        final String entityNumber = getEntityNumber();
        // 核心单据维度值变更
        if ("coreentitydim".equals(name)) {
            // Only the first change row is read.
            Object newValue = e.getChangeSet()[0].getNewValue();
            // Clearing the field leaves the previous link-config and core-quantity lists in place.
            if (newValue != null) {
                // 初始化关联单据下拉框
                initLinkBillConfigCombo(newValue.toString(), entityNumber);
                // 核心数量字段
                initCoreQtyFieldCombo(newValue.toString(), entityNumber);
            }

        }
    }

    /**
     * 核心单据维度下拉框
     * 
     * @param coreEntityDims
     *            核心单据标识集合
     */
    private void initCoreEntityCombo(Collection<String> coreEntityDims) {
        // When the form has no such control, nothing is loaded.
        ComboEdit coreEntityEdit = this.getControl("coreentitydim");
        if (coreEntityEdit != null) {
            // 实体中文名(实体编码)
            ArrayList<ComboItem> comboItems = new ArrayList<>(100);
            ComboItem comboItem = null;
            MainEntityType mainEntityType = null;
            // Each item shows "display name(key)" and stores the key, e.g. label "...(pur_order)"
            // with value "pur_order".
            for (String entityNumber : coreEntityDims) {
                // 实体中文名(实体编码)
                mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
                if (mainEntityType != null) {
                    comboItem = new ComboItem(
                            new LocaleString(mainEntityType.getDisplayName().getLocaleValue() + "(" + mainEntityType.getName() + ")"),
                            mainEntityType.getName());
                }
                comboItems.add(comboItem);
            }
            // Replaces the control's whole item list.
            coreEntityEdit.setComboItems(comboItems);
        }
    }

    /**
     * 关联单据配置下拉框
     * 
     * @param coreEntityNumber
     *            核心单据标识
     * @param entityNumber
     *            单据标识
     */
    private void initLinkBillConfigCombo(String coreEntityNumber, String entityNumber) {
        // When the form has no such control, no query runs.
        ComboEdit linkBillConfigEdit = this.getView().getControl("linkbillconfig");
        if (linkBillConfigEdit != null) {
            ArrayList<ComboItem> comboItems = new ArrayList<>(100);

            // The filter keeps nodes under one fixed link definition whose source and target join
            // the core bill and the current bill in either direction: (source=core and
            // target=current) or (target=core and source=current).
            QFilter qFilter = new QFilter("definelink.id", "=", "3DNB1TJBXL99").and(new QFilter("sourceentity.id", "=", coreEntityNumber)
                    .and(new QFilter("targetentity.id", "=", entityNumber)).or(new QFilter("targetentity.id", "=", coreEntityNumber)
                            .and(new QFilter("sourceentity.id", "=", entityNumber))));

            String algoKey = "kd.bos.ext.scm.plugin.VerifyAvailableParamPlugin";
            String entityId = "pbd_linkbillnode";
            String selectProperties = "id,number";
            String orderBy = "id";

            // try-with-resources closes the base data set even if reading the rows throws.
            try (DataSet dataSet = QueryServiceHelper.queryDataSet(algoKey, entityId, selectProperties, new QFilter[] {qFilter}, orderBy)) {
                ComboItem linkBillConfig = null;
                // Grouping on id and number collapses duplicate rows, so each link node appears
                // once.
                DataSet groupDataSet = dataSet.groupBy(new String[] {"id", "number"}).finish();
                while (groupDataSet.hasNext()) {
                    Row row = groupDataSet.next();
                    String id = row.getString("id");
                    String number = row.getString("number");
                    // The label is the node number and the stored value is its id.
                    linkBillConfig = new ComboItem(new LocaleString(number), id);
                    comboItems.add(linkBillConfig);
                }
                // The grouped data set is not a try resource, so it is closed here.
                groupDataSet.close();
            }
            // With no matching node the list becomes empty and clears earlier options.
            linkBillConfigEdit.setComboItems(comboItems);
        }
    }

    /**
     * 核心数量字段
     * 
     * @param coreEntityNumber
     *            核心单据标识
     * @param entityNumber
     *            单据标识
     */
    private void initCoreQtyFieldCombo(String coreEntityNumber, String entityNumber) {
        // When the form has no such control, no service call is made.
        ComboEdit coreQtyFieldEdit = this.getView().getControl("coreqtyfield");
        if (coreQtyFieldEdit != null) {
            // 获取该单据参与核心量更新的字段
            Collection<String> linkCoreValueKeys = (Collection<String>) DispatchServiceHelper.invokeBizService("scm", "pur",
                    "IPurAvailableStockBasicQtyService", "getTargetWriteProperty", new Object[] {entityNumber});

            // 获取所有字段
            MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(coreEntityNumber);
            // These fields come from the core bill, while the allowed keys above come from the
            // service call for the current bill; only keys in both end up listed.
            Map<String, IDataEntityProperty> entityTypeAllFields = mainEntityType.getAllFields();
            if (!entityTypeAllFields.isEmpty()) {
                ArrayList<ComboItem> comboItems = new ArrayList<>(100);
                ComboItem comboItem = null;
                for (Map.Entry<String, IDataEntityProperty> entry : entityTypeAllFields.entrySet()) {
                    String entryKey = entry.getKey();
                    IDataEntityProperty dataEntityProperty = entry.getValue();
                    // A null service result lists no fields.
                    if (linkCoreValueKeys != null && linkCoreValueKeys.contains(entryKey)) {
                        // 实体字段中文名(实体编码)
                        comboItem =
                                new ComboItem(new LocaleString(dataEntityProperty.getDisplayName().getLocaleValue() + "(" + entryKey + ")"),
                                        entryKey);

                        comboItems.add(comboItem);
                    }
                }
                // Set only when the core bill has fields; otherwise the old items stay.
                coreQtyFieldEdit.setComboItems(comboItems);
            }

        }
    }

    /**
     * 校验数量字段
     * 
     * @param entityNumber
     *            单据标识
     */
    private void initQtyFieldCombo(String entityNumber) {
        // When the form has no such control, no service call is made.
        ComboEdit qtyFieldEdit = this.getView().getControl("qtyfield");
        if (qtyFieldEdit != null) {
            // 获取影响可用量的字段
            Collection<String> availableQtyFields = (Collection<String>) DispatchServiceHelper.invokeBizService("scm", "pur",
                    "IPurAvailableStockBasicQtyService", "getAvailableQtyField", new Object[] {entityNumber});

            // 获取所有字段
            MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
            // Fields here come from the current bill itself, unlike the core-quantity list.
            Map<String, IDataEntityProperty> entityTypeAllFields = mainEntityType.getAllFields();
            if (!entityTypeAllFields.isEmpty()) {
                ArrayList<ComboItem> comboItems = new ArrayList<>(100);
                ComboItem comboItem = null;
                for (Map.Entry<String, IDataEntityProperty> entry : entityTypeAllFields.entrySet()) {
                    String entryKey = entry.getKey();
                    IDataEntityProperty dataEntityProperty = entry.getValue();
                    // Only fields the service reports as affecting available quantity are offered;
                    // a null result lists none.
                    if (availableQtyFields != null && availableQtyFields.contains(entryKey)) {
                        // 实体字段中文名(实体编码)
                        comboItem =
                                new ComboItem(new LocaleString(dataEntityProperty.getDisplayName().getLocaleValue() + "(" + entryKey + ")"),
                                        entryKey);

                        comboItems.add(comboItem);
                    }
                }
                // Set only when the bill has fields; otherwise the old items stay.
                qtyFieldEdit.setComboItems(comboItems);
            }
        }
    }

    /**
     * 获取核心单据维度配置
     * 
     * @param entityNumber
     *            单据标识
     * @return 核心单据标识集合
     */
    private Collection<String> getCoreEntityList(String entityNumber) {
        // A set, so the same core bill is never listed twice.
        Collection<String> coreEntityDims = new HashSet<>(16);
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
        // The bill's app id alone decides the core bill.
        String appId = mainEntityType.getAppId();
        // 按应用确定核心单据：pur 对应 pur_order，scp 对应 scp_order，其它无
        if ("pur".equals(appId)) {
            coreEntityDims.add("pur_order");
        } else if ("scp".equals(appId)) {
            coreEntityDims.add("scp_order");
        }
        return coreEntityDims;
    }

    /**
     * 获取单据编码
     * 
     * @return 当前单据标识
     */
    private String getEntityNumber() {
        // Stays null if any lookup step throws.
        String entityNumber = null;
        try {
            @SuppressWarnings("unchecked")
            List<List<Map<String, Object>>> formContext = (List<List<Map<String, Object>>>) this.getView().getFormShowParameter().getCustomParams()
                    .get("MetaContext");
            // The first element of the "MetaContext" custom parameter holds the metadata items
            // that are rebuilt into the edited entity.
            List<Map<String, Object>> items = formContext.get(0);
            EntityMetadata entityMetadata = EntityMetadataUtil.getEntityMetadata(items);
            String id = entityMetadata.getRootEntity().getId();

            // An extension's root id differs from its master id; then the master's number is used.
            // When the master id is blank or equal to the root id, the root entity's own key is
            // used.
            String masterId = MetadataDao.getMasterId(id);
            entityNumber = StringUtils.isBlank(masterId) || StringUtils.equals(id, masterId) ? entityMetadata.getRootEntity().getKey()
                    : MetadataDao.getEntityNumberById(masterId);
        } catch (RuntimeException runtimeException) {
            // The error is only logged, so callers receive null.
            logger.warn(runtimeException);

        }
        return entityNumber;
    }

    /**
     * 显示
     */
    @Override
    protected void showValidation(CustValidation v) {
        // The stored parameter is a JSON object keyed by the four field names.
        String paramValue = v.getParameter();
        Map<String, Object> param = new HashMap<>(2);
        // A blank parameter leaves the map empty, so each field below is set to null.
        if (StringUtils.isNotBlank(paramValue)) {
            param = SerializationUtils.fromJsonString(paramValue, Map.class);
        }
        // 单据标识，字段标识
        this.getModel().setValue("linkbillconfig", param.get("linkbillconfig"));
        this.getModel().setValue("coreentitydim", param.get("coreentitydim"));
        this.getModel().setValue("coreqtyfield", param.get("coreqtyfield"));
        this.getModel().setValue("qtyfield", param.get("qtyfield"));
    }

    /**
     * 返回
     */
    @Override
    protected void returnValidation(CustValidation v) {
        // Without a linkbillconfig property none of the four keys is written, and the stored JSON
        // is an empty object.
        Map<String, Object> param = new HashMap<>(2);
        // This one property check gates all four values, so a form lacking it saves nothing.
        if (this.getModel().getProperty("linkbillconfig") != null) {
            String coreEntityDim = (String)this.getModel().getValue("coreentitydim");
            String linkBillConfig = (String)this.getModel().getValue("linkbillconfig");
            String coreQtyField = (String)this.getModel().getValue("coreqtyfield");
            String qtyField = (String)this.getModel().getValue("qtyfield");
            param.put("linkbillconfig", linkBillConfig);
            param.put("coreentitydim", coreEntityDim);
            param.put("coreqtyfield", coreQtyField);
            param.put("qtyfield", qtyField);
        }

        // The result is the JSON string that showValidation later parses.
        v.setParameter(SerializationUtils.toJsonString(param));
    }

    /**
     * 检查
     */
    public boolean checkValidation(StringBuilder msgBuilder) {
        // Each missing field appends its own message and clears the flag, so all gaps are reported
        // in one notice; qtyfield is not checked.
        boolean verify = true;
        DynamicObject dataEntity = this.getModel().getDataEntity();

        String coreEntityDim = dataEntity.getString("coreentitydim");
        if (StringUtils.isBlank(coreEntityDim)) {
            msgBuilder.append(ResManager.loadKDString("核心单据维度配置未填写。", "VerifyAvailableParamPlugin_0", "bos-ext-scm", new Object[0]))
                    .append("\t\n");
            verify = false;
        }
        String linkBillConfig = dataEntity.getString("linkbillconfig");
        if (StringUtils.isBlank(linkBillConfig)) {
            msgBuilder.append(ResManager.loadKDString("关联单据配置未填写。", "VerifyAvailableParamPlugin_1", "bos-ext-scm", new Object[0]))
                    .append("\t\n");
            verify = false;
        }
        String coreQtyField = dataEntity.getString("coreqtyfield");
        if (StringUtils.isBlank(coreQtyField)) {
            msgBuilder.append(ResManager.loadKDString("核心单据基本数量字段未填写。", "VerifyAvailableParamPlugin_2", "bos-ext-scm", new Object[0]))
                    .append("\t\n");
            verify = false;
        }

        // One tip notification carries every message gathered above.
        if (!verify) {
            this.getView().showTipNotification(msgBuilder.toString());
        }
        return verify;
    }

}
