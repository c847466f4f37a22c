/*
 * Maps a max-stock validation parameter between its JSON string and two form fields, a
 * basic-quantity dimension and an assist field. showValidation fills them, defaulting the
 * dimension to "order". returnValidation writes them back and leaves out an empty assist field.
 * checkValidation rejects a blank dimension.
 */
package kd.bos.ext.scm.plugin;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.metadata.entity.validation.CustValidation;
import kd.bos.metadata.entity.validation.CustValidationParamPlugin;

/**
 * MaxStock 最高库存校验参数设置
 * 
 */
public final class VerifyMaxStockParamPlugin extends CustValidationParamPlugin {

    private static final String VERIFYBASICQTYDIM = "verifybasicqtydim";
    private static final String ASSISTFIELD = "assistfield";

    @Override
    protected void showValidation(CustValidation v) {
        String paramValue = v.getParameter();
        Map<String, Object> param = new HashMap<>(2);
        if (StringUtils.isNotBlank(paramValue)) {
            param = SerializationUtils.fromJsonString(paramValue, Map.class);
        }
        // getOrDefault gives "order" only when the key is absent, e.g. for a blank parameter; a
        // key stored with null stays null.
        this.getModel().setValue(VERIFYBASICQTYDIM, param.getOrDefault(VERIFYBASICQTYDIM, "order"));
        this.getModel().setValue(ASSISTFIELD, param.get(ASSISTFIELD));
    }

    @Override
    protected void returnValidation(CustValidation v) {
        Map<String, Object> param = new HashMap<>(2);
        // Each key is written only when the form has the matching property.
        if (this.getModel().getProperty(VERIFYBASICQTYDIM) != null) {
            String verifyBasicQtyDim = (String)this.getModel().getValue(VERIFYBASICQTYDIM);
            param.put(VERIFYBASICQTYDIM, verifyBasicQtyDim);
        }
        if (this.getModel().getProperty(ASSISTFIELD) != null) {
            String assistField = (String)this.getModel().getValue(ASSISTFIELD);
            // A null or empty assist field is left out of the JSON, so showValidation later sets
            // it to null.
            if (assistField != null && !assistField.isEmpty()) {
                param.put(ASSISTFIELD, assistField);
            }

        }

        v.setParameter(SerializationUtils.toJsonString(param));
    }

    /**
     * 检查
     */
    public boolean checkValidation(StringBuilder msgBuilder) {
        boolean verify = true;
        String verifyBasicQtyDim = (String)this.getModel().getValue(VERIFYBASICQTYDIM);
        // A blank dimension appends a message, clears the flag and triggers a tip notification
        // before false is returned.
        if (StringUtils.isBlank(verifyBasicQtyDim)) {
            msgBuilder.append(ResManager.loadKDString("校验基本数量维度。", "VerifyMaxStockParamPlugin_0", "bos-ext-scm", new Object[0])).append("\t\n");
            verify = false;
        }
        if (!verify) {
            this.getView().showTipNotification(msgBuilder.toString());
        }
        return verify;
    }

}
