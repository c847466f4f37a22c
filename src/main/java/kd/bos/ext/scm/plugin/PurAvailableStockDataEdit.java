/*
 * Parameter editor for the available-quantity fetch function: checkSetting requires a
 * quantity-dimension choice, and getSetting renders the function call text from that choice and
 * the function id.
 */
package kd.bos.ext.scm.plugin;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.func.AbstractFuncParamPlugIn;

/**
 * 可用量取数函数参数设置：数量字段取值维度 (qtypropertydim)
 */
public final class PurAvailableStockDataEdit extends AbstractFuncParamPlugIn {

    @Override
    public void afterCreateNewData(final EventObject e) {
        super.afterCreateNewData(e);
    }

    /**
     * 校验是否已选择数量字段取值维度
     *
     * @param msgBuilder 提示信息
     * @return boolean
     */
    public Boolean checkSetting(final StringBuilder msgBuilder) {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String qtyPropertyDim = dataEntity.getString("qtypropertydim");
        // A value made only of whitespace counts as missing, just like null or an empty string.
        if (qtyPropertyDim == null || qtyPropertyDim.trim().isEmpty()) {
            msgBuilder.append(ResManager.loadKDString("请选择数量字段取值维度。", "PurAvailableStockDataEdit_0", "bos-ext-scm"));
            return false;
        }

        return true;
    }

    @Override
    public String getSetting() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String qtyPropertyDim = dataEntity.getString("qtypropertydim");

        // For example, with a function id F and dimension value base, the result is F('base').
        return String.format("%s('%s')", this.getFuncId(), qtyPropertyDim);
    }
}
