/*
 * Runs the entity operation and, when at least one key succeeds, opens a form named in the
 * operation's JSON parameter instead of showing the result message. invokeOperation reads the form
 * id, the model type and the custom parameter items. prepareCustomParam evaluates each item's
 * formula against the successful rows on a list view, or against the current data entity on a form
 * view, and invokeOperation passes the collected values to showForm. showForm picks the
 * show-parameter class for the model type, sets the form id and a default show type, and lets the
 * JSON showtype and targetkey override them before opening the form.
 */
package kd.bos.ext.scm.operation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.formula.BOSExpressionContext;
import kd.bos.entity.formula.CalcExprParser;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.function.FunctionManage;
import kd.bos.entity.operate.DefaultEntityOperate;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.parameter.ParameterShowParameter;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ScmOpenFormOperation extends DefaultEntityOperate {

	@Override
	public OperationResult invokeOperation() {

		OperationResult operationResult = callEntityOperate();
		if (operationResult.getSuccessPkIds().size() > 0) {
            // 阻止提示消息
            operationResult.setShowMessage(false);
			Object parameter = this.getParameter().get("parameter");
			if (!ObjectUtils.isEmpty(parameter)) {
				Map<String, Object> paramMap = SerializationUtils
						.fromJsonString(String.valueOf(parameter), Map.class);
				// The form setting holds a metadata id, which is turned into a form number before
				// opening; an empty or missing form opens nothing.
				String form = paramMap.get("form") == null ? "" : String.valueOf(paramMap.get("form"));
				if (StringUtils.isNotEmpty(form)) {
					String entityId = MetadataDao.getNumberById(form);
					String modelType = (String) paramMap.get("modeltype");
					List<Map<String, Object>> customParamItems = (List<Map<String, Object>>) paramMap.get("customParams");
					Map<String, Object> customParamsMap = new HashMap<>(16);
                    // Without customParams items the form still opens, with an empty parameter
                    // map.
                    if (customParamItems != null) {
                        FunctionManage funcLib = FunctionManage.get();
                        // On a list view the successful keys are loaded as full objects, and every
                        // row is evaluated into the same map.
                        if (this.getView() instanceof ListView) {
                            // 列表按成功的主键加载数据，逐条准备参数
                            DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(
                                    operationResult.getSuccessPkIds().toArray(),
                                    BusinessDataServiceHelper.newDynamicObject(this.getEntityId()).getDynamicObjectType());
                            for (DynamicObject dynamicObject : dynamicObjects) {
                                this.prepareCustomParam(dynamicObject, customParamItems, customParamsMap, funcLib);
                            }
                        } else if (this.getView() instanceof FormView) {
                            this.prepareCustomParam(this.getView().getModel().getDataEntity(true), customParamItems, customParamsMap, funcLib);
                        }
                    }
					// An unknown or missing model type makes showForm return without opening
					// anything.
					this.showForm(entityId, modelType, customParamsMap);
				}
			}
		}
		return operationResult;
	}

    /**
     * 准备自定义参数
     */
    private void prepareCustomParam(DynamicObject dynamicObject, List<Map<String, Object>> customParamItems, Map<String, Object> customParamsMap, FunctionManage funcLib) {
        // The row model binds the formula context to this object's own entity type, so field names
        // in formulas resolve against that entity.
        String entityKey = dynamicObject.getDynamicObjectType().getName();
        RowDataModel rowModel = new RowDataModel(entityKey, EntityMetadataCache.getDataEntityType(entityKey));
        rowModel.setRowContext(dynamicObject);
        BOSExpressionContext expContext = new BOSExpressionContext(rowModel);
        for (Map<String, Object> customParamItem : customParamItems) {
            Object formula = customParamItem.get("formula");
            // Items with an empty formula are skipped and add no key.
            if (!ObjectUtils.isEmpty(formula)) {
                // multi must be a Boolean whenever a formula is set. Multi keys collect one value
                // per evaluated row, in order, so two list rows give a two-element list. Single
                // keys keep only the last row's value.
                if ((Boolean) customParamItem.get("multi")) {
                    List<Object> values = (List<Object>) customParamsMap.getOrDefault(customParamItem.get("key"), new ArrayList<>());
                    values.add(CalcExprParser.getExpressionValue((String) formula, expContext, funcLib));
                    customParamsMap.put((String) customParamItem.get("key"), values);
                } else {
                    customParamsMap.put((String) customParamItem.get("key"), CalcExprParser.getExpressionValue((String) formula, expContext, funcLib));
                }
            }
        }
    }

	public boolean needSelectData() {
		return true;
	}

	/**
	 * 打开表单
	 *
	 * @param number       表单编号
	 * @param modelType    表单类型
	 * @param customParams 自定义参数
	 */
	private void showForm(String number, String modelType, Map<String, Object> customParams) {
		// A null or unmapped model type finds no class, so no form is opened.
		Class<?> clazz = getShowParameterTypes().get(modelType);
		if (clazz == null) {
			return;
		}
		FormShowParameter showParameter = (FormShowParameter) TypesContainer.createInstance(clazz);
		OpenStyle openStyle = new OpenStyle();
		// "report" and "parameter" get the form id but no show type here; only the JSON settings
		// below set it for them.
		switch (modelType) {
			case "list":
				((ListShowParameter) showParameter).setBillFormId(number);
				openStyle.setShowType(ShowType.Modal);
				break;
			case "form":
			case "bill":
			case "base":
				showParameter.setFormId(number);
				openStyle.setShowType(ShowType.Modal);
				break;
			case "report":
			case "parameter":
				showParameter.setFormId(number);
				break;
			default:
				break;
		}
		Object parameter = this.getParameter().get("parameter");
		if (!ObjectUtils.isEmpty(parameter)) {
			Map<String, Object> paramMap = SerializationUtils
					.fromJsonString(String.valueOf(parameter), Map.class);
			if (StringUtils.isNotBlank(paramMap.get("showtype"))) {
				// showtype must be a string of digits. It overrides the default Modal and is the
				// only show type that report and parameter forms get.
				openStyle.setShowType(ShowType.forValue(Integer.parseInt((String) paramMap.get("showtype"))));
			}
			if (StringUtils.isNotBlank(paramMap.get("targetkey"))) {
				openStyle.setTargetKey((String) paramMap.get("targetkey"));
			}
		}
		showParameter.setOpenStyle(openStyle);
		showParameter.setCustomParams(customParams);
		this.getView().showForm(showParameter);
	}

	/**
	 * Built fresh on each call; its keys are the modeltype values accepted in the JSON setting.
	 */
	private Map<String, Class<?>> getShowParameterTypes() {
		Map<String, Class<?>> showParameterTypes = new HashMap<String, Class<?>>(16);
		showParameterTypes.put("form", FormShowParameter.class);
		showParameterTypes.put("bill", BillShowParameter.class);
		showParameterTypes.put("base", BaseShowParameter.class);
		showParameterTypes.put("list", ListShowParameter.class);
		showParameterTypes.put("report", ReportShowParameter.class);
		showParameterTypes.put("parameter", ParameterShowParameter.class);
		return showParameterTypes;
	}

}
