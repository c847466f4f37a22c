/*
 * Edits the JSON parameter of a custom operation that describes a form to open, plus custom
 * parameters, each given by a key and a formula. showParameter loads the header fields and the
 * entryentity rows from the JSON. returnParameter builds a new map from the model and keeps only
 * the rows that have both a key and a formula. Clicking a row's formula field opens the
 * ide_preconditiondesign designer modally. The close callback writes the returned condition and
 * description into the same row, whose index travels in the callback action id.
 */
package kd.bos.ext.scm.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.ext.scm.operation.CustomParamItem;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.TextEdit;
import kd.bos.metadata.entity.operation.CustOpParameterPlugin;
import kd.bos.metadata.entity.operation.CustOperationParameter;

public class ScmOpenFormParaEditPlugin extends CustOpParameterPlugin {
    /**
     * These are the custom param keys under which the expression designer receives the current
     * expression and the caller's context and metadata type.
     */
    private static final String VALUE = "value";
    private static final String CONTEXT = "context";
    private static final String META_TYPE = "metaType";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        TextEdit formulaEdit = this.getControl("formula");
        // Without this listener, click is never called for the formula field, and the designer
        // cannot be opened.
        formulaEdit.addClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        if(evt.getSource() instanceof TextEdit && ((TextEdit)evt.getSource()).getKey().equals("formula")){
            this.getView().showForm(getFormShowParameter());
        }
    }

    private FormShowParameter getFormShowParameter() {
        AbstractGrid entryGrid = this.getView().getControl("entryentity");
        // The focused row decides which entry row gets the designer's result, since its index is
        // sent in the action id.
        int entrySelRow = entryGrid.getEntryState().getFocusRow();

        // context and metaType come from the grandparent view's custom params, so this needs two
        // parent views to exist.
        Map<String,Object> clientParams = this.getView().getParentView().getParentView().getFormShowParameter().getCustomParams();

        Map<String,Object> para = new HashMap<>();

        Map<String,Object> currentPreData = new HashMap<>();
        // The RuleCondition and RuleDescription keys are the same keys that closedCallBack reads
        // from the return data.
        currentPreData.put("RuleCondition",this.getModel().getValue("formula",entrySelRow));
        currentPreData.put("RuleDescription",this.getModel().getValue("formuladesc",entrySelRow));

        para.put("formId","ide_preconditiondesign");
        FormShowParameter showParameter = FormShowParameter.createFormShowParameter(para);
        showParameter.setCaption("表达式设置");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // For row 3, the action id is "ide_preconditiondesign&3", and closedCallBack splits on &
        // to recover the 3.
        showParameter.setCloseCallBack(new CloseCallBack(this,"ide_preconditiondesign&" + entrySelRow));
        showParameter.setCustomParam(VALUE, currentPreData);
        showParameter.setCustomParam(CONTEXT, clientParams.get("context"));
        showParameter.setCustomParam(META_TYPE, clientParams.get("metaType"));
        showParameter.setCustomParam("ruleFormId",this.getView().getFormShowParameter().getFormId());

        return showParameter;
    }

    @Override
    public boolean check(StringBuilder msgBuilder) {
        // 不做必录项判断
        return true;
    }

    @Override
    protected void showParameter(CustOperationParameter v) {
        super.showParameter(v);
        String paramValue = v.getParameter();
        // An empty parameter leaves the model as it is.
        if (StringUtils.isNotEmpty(paramValue)) {
            Map<String,Object> paramMap = SerializationUtils.fromJsonString(paramValue, Map.class);
            if(paramMap != null){
                this.getModel().setValue("modeltype",paramMap.get("modeltype"));
                this.getModel().setValue("form",paramMap.get("form"));
                this.getModel().setValue("showtype",paramMap.get("showtype"));
                this.getModel().setValue("targetkey",paramMap.get("targetkey"));
                this.getModel().setValue("multi",paramMap.get("multi"));
                // The list entries use the key formulaDesc, while the entry field is named
                // formuladesc.
                List<Map<String,Object>> customParamItems = (List<Map<String, Object>>) paramMap.get("customParams");
                TableValueSetter vs = new TableValueSetter();
                int index = 0;

                if(customParamItems != null){
                    // Existing rows are removed only when a list is present, so loaded rows
                    // replace the current ones instead of being appended; with no list, the
                    // current rows stay.
                    this.getModel().deleteEntryData("entryentity");
                    for (Map<String, Object> customParamItem : customParamItems) {
                        vs.set("formula",customParamItem.get("formula"),index);
                        vs.set("formuladesc",customParamItem.get("formulaDesc"),index);
                        vs.set("multi",customParamItem.get("multi"),index);
                        // index advances after the last field of each map, so list element i fills
                        // row i.
                        vs.set("key",customParamItem.get("key"),index++);
                    }
                    ((AbstractFormDataModel)this.getModel()).batchCreateNewEntryRow("entryentity",vs);
                }
            }
        }
    }

    @Override
    protected void returnParameter(CustOperationParameter v) {
        super.returnParameter(v);
        Map<String,Object> paramMap = new HashMap<>();
        paramMap.put("modeltype",this.getModel().getValue("modeltype"));
        // The value of form_id is stored under the key form.
        paramMap.put("form",this.getModel().getValue("form_id"));
        paramMap.put("showtype",this.getModel().getValue("showtype"));
        paramMap.put("targetkey",this.getModel().getValue("targetkey"));

        DynamicObjectCollection entryCol = this.getModel().getEntryEntity("entryentity");
        List<CustomParamItem> customParamItems = new ArrayList<>();
        for (DynamicObject entry : entryCol) {
            // Rows with an empty key or formula are dropped, so a row with a key but no formula is
            // not saved.
            if(StringUtils.isNotEmpty(entry.getString("key")) && StringUtils.isNotEmpty(entry.getString("formula"))){
                CustomParamItem customParamItem = new CustomParamItem();
                customParamItem.setFormula(entry.getString("formula"));
                customParamItem.setFormulaDesc(entry.getString("formuladesc"));
                customParamItem.setKey(entry.getString("key"));
                customParamItem.setMulti(entry.getBoolean("multi"));
                customParamItems.add(customParamItem);
            }
        }
        paramMap.put("customParams",customParamItems);
        v.setParameter(SerializationUtils.toJsonString(paramMap));
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Only designer callbacks are handled; other action ids fall through with just the base
        // handling.
        if (closedCallBackEvent.getActionId().startsWith("ide_preconditiondesign")) {
            Map<String,Object> returnData = (Map<String,Object>) closedCallBackEvent.getReturnData();
            // With no return data, the row's formula and description stay unchanged.
            if (returnData == null) {
                return;
            }
            // The text after & is the focus row index captured when the designer was opened.
            int rowIndex = Integer.parseInt(closedCallBackEvent.getActionId().split("&")[1]);
            this.getModel().setValue("formula",returnData.get("RuleCondition"),rowIndex);
            this.getModel().setValue("formuladesc",returnData.get("RuleDescription"),rowIndex);
        }
    }
}
