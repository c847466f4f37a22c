/*
 * Edits the JSON parameter of a custom operation that configures execution-relation tracking. When
 * a new form is created, it reads the metadata context from the form's custom params and resolves
 * the root entity number, or the master entity's number when a different master exists. It then
 * fills two combo boxes: the enabled tracking configurations for that source entity, and the
 * entity's entry tables. showParameter loads the saved JSON into executeconfig, showformid and
 * entrynumber, check requires the first two, and returnParameter writes all three back under the
 * same keys.
 */
package kd.bos.ext.scm.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.EntityMetadataUtil;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.operation.CustOpParameterPlugin;
import kd.bos.metadata.entity.operation.CustOperationParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 执行关系追踪配置插件
 */
public final class BusinessTrackingParamPlugin extends CustOpParameterPlugin {
    /**
     * 日志
     */
    private static final Log logger = LogFactory.getLog(BusinessTrackingParamPlugin.class);

    @Override
    public void afterCreateNewData(final EventObject e) {
        super.afterCreateNewData(e);
        // The combo lists are built once, when the new data is created, and must exist before
        // showParameter sets the saved values into the combos.
        this.initExecuteConfig();
    }

    /**
     * entityNumber stays null if any step of reading the metadata context fails; the executeconfig
     * combo then gets an empty list, and the entrynumber combo keeps whatever items it had.
     */
    private void initExecuteConfig() {
        final ComboEdit executeConfigCombo = this.getView().getControl("executeconfig");

        // 首先设置执行关系
        String entityNumber = null;
        try {
            // MetaContext is cast to a list of lists of maps, and only the first inner list is
            // used to build the entity metadata; a missing parameter or an empty list throws and
            // is caught below.
            final List<List<Map<String, Object>>> formContext = (List<List<Map<String, Object>>>)this.getView().getFormShowParameter()
                    .getCustomParams().get("MetaContext");
            final List<Map<String, Object>> items = formContext.get(0);
            final EntityMetadata entityMetadata = EntityMetadataUtil.getEntityMetadata(items);
            final String id = entityMetadata.getRootEntity().getId();
            // 存在不同的主元数据时，取主元数据的实体编码
            final String masterId = MetadataDao.getMasterId(id);
            // 返回父编码
            entityNumber = !StringUtils.isBlank(masterId) && !StringUtils.equals(id, masterId)
                    ? MetadataDao.getEntityNumberById(masterId)
                    : entityMetadata.getRootEntity().getKey();
        } catch (RuntimeException runtimeException) {
            // The failure is only logged, so the form still opens with entityNumber null.
            logger.warn(runtimeException);
        }

        if (executeConfigCombo != null) {
            final ArrayList<ComboItem> comboItems = new ArrayList<>(100);
            // isNotNull("id") matches every row and only serves as a base for the conditions added
            // below; with no entity number, no query runs at all.
            final QFilter qFilter = QFilter.isNotNull("id");
            ComboItem executeConfig;
            if (entityNumber != null) {
                // 按来源实体和启用状态过滤
                qFilter.and(new QFilter("entryentity.sourceentity.id", "=", entityNumber)).and(new QFilter("enable", "=", "1"));
                try (final DataSet dataSet = QueryServiceHelper.queryDataSet(
                        "kd.bos.ext.scm.plugin.ViewRelationParamPlugin", "pbd_executetracking", "id,number,name",
                        new QFilter[]{qFilter}, "id")) {
                    executeConfig = null;
                    // The query filters on an entry field but selects header fields, so grouping
                    // on id, number and name gives each configuration one combo item even when
                    // several of its entry rows match.
                    final DataSet groupDataSet = dataSet.groupBy(new String[]{"id", "number", "name"}).finish();
                    while (groupDataSet.hasNext()) {
                        Row row = groupDataSet.next();
                        String id = row.getString("id");
                        String number = row.getString("number");
                        String name = row.getString("name");

                        // The label is name(number), for example name "Track" and number "T01"
                        // give "Track(T01)"; the stored value is the configuration id.
                        executeConfig = new ComboItem(new LocaleString(name + "(" + number + ")"), id);
                        comboItems.add(executeConfig);
                    }
                    // Only the source DataSet is in the try-with-resources, so the grouped DataSet
                    // is closed here explicitly.
                    groupDataSet.close();
                }
            }
            executeConfigCombo.setComboItems(comboItems);
        }

        // 关系新增 增加来源实体字段
        final ComboEdit entryNumberCombo = this.getView().getControl("entrynumber");
        if (entryNumberCombo != null && entityNumber != null) {
            final ArrayList<ComboItem> comboItems = new ArrayList<>(100);
            MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
            Map<String, EntityType> entityTypeAllEntities = mainEntityType.getAllEntities();

            ComboItem comboItem = null;
            // 遍历 entityTypeAllEntities
            for (Map.Entry<String, EntityType> entry : entityTypeAllEntities.entrySet()) {
                String key = entry.getKey();
                EntityType value = entry.getValue();
                // The exact class comparison keeps only EntryType itself, which excludes the main
                // entity and any subclass of EntryType.
                if (value.getClass().equals(EntryType.class)) {
                    // The label is displayName(name), and the value is the map key, which is what
                    // returnParameter saves as entrynumber.
                    comboItem = new ComboItem(new LocaleString(value.getDisplayName().getLocaleValue() + "(" + value.getName() + ")"), key);
                    comboItems.add(comboItem);
                }
            }
            entryNumberCombo.setComboItems(comboItems);
        }
    }

    @Override
    protected void showParameter(final CustOperationParameter v) {
        super.showParameter(v);
        Map<String, Object> mapParam = new HashMap<>();
        final String paramValue = v.getParameter();
        // A blank parameter leaves the map empty, so all three fields are set to null.
        if (StringUtils.isNotBlank(paramValue)) {
            mapParam = SerializationUtils.fromJsonString(paramValue, Map.class);
        }
        // The JSON key executetrackingid holds the executeconfig field, matching the key used in
        // returnParameter.
        this.getModel().setValue("executeconfig", mapParam.get("executetrackingid"));
        this.getModel().setValue("showformid", mapParam.get("showformid"));
        this.getModel().setValue("entrynumber", mapParam.get("entrynumber"));
    }

    @Override
    public boolean check(final StringBuilder msgBuilder) {
        super.check(msgBuilder);
        // The result depends only on the two checks below, and both are run, so both messages can
        // be appended together; entrynumber is optional.
        boolean verify = true;
        // 执行关系配置列表
        String executeConfig = this.getModel().getDataEntity().getString("executeconfig");
        if (executeConfig == null || executeConfig.isEmpty()) {
            verify = false;
            msgBuilder.append(ResManager.loadKDString("执行关系配置为必录，必须设置值。", "BusinessTrackingParamPlugin_0", "bos-ext-scm"));
        }
        String showFormId = this.getModel().getDataEntity().getString("showformid");
        if (showFormId == null || showFormId.isEmpty()) {
            verify = false;
            msgBuilder.append(ResManager.loadKDString("关系展示表单为必录，必须设置值。", "BusinessTrackingParamPlugin_1", "bos-ext-scm"));
        }
        return verify;
    }

    @Override
    protected void returnParameter(final CustOperationParameter v) {
        super.returnParameter(v);
        Map<String, Object> mapParam = new HashMap<>();
        // These keys mirror those read in showParameter, so a saved parameter loads back into the
        // same fields.
        mapParam.put("executetrackingid", this.getModel().getDataEntity().getString("executeconfig"));
        mapParam.put("showformid", this.getModel().getDataEntity().getString("showformid"));
        mapParam.put("entrynumber", this.getModel().getDataEntity().getString("entrynumber"));
        String paramValue = SerializationUtils.toJsonString(mapParam);
        v.setParameter(paramValue);
    }
}
