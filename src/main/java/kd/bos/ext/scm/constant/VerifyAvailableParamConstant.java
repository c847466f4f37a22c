package kd.bos.ext.scm.constant;

/**
 * @Description : 将配置页签中参数Key进行统一管理
 */
public final class VerifyAvailableParamConstant {
    /**
     * 核心单据实体标识
     */
    public final static String COREENTITYDIM = "coreentitydim";
    /**
     * 核心单据与来源单据之间的关联关系的标识
     */
    public final static String LINKBILLCONFIG = "linkbillconfig";
    /**
     * 取数量性质的标识
     */
    public final static String QTYPROPERTYDIM = "qtypropertydim";
    /**
     * 目标单据数量字段标识
     */
    public final static String QTYFIELD = "qtyfield";
    /**
     * 核心单据数量字段标识
     */
    public final static String COREQTYFIELD = "coreqtyfield";
    /**
     * 供应商字段标识
     */
    public final static String SUPPLIERFIELD = "supplierfield";
}
