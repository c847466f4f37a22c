/*
 * Decides whether an operation on a document may run the available-quantity check, by asking the
 * remote "pur" service for the operations configured for the document's entity. Each method calls
 * that service again, since nothing is cached. It reads one JSON string from the reply
 * ("operateType" or "operateNumber") and parses it into a collection. It returns true when the
 * operation is "submit" or appears in that collection.
 */
package kd.bos.ext.scm.Util;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * @Description : 根据操作类型或操作编码判断是否可执行可用量校验
 */
public final class OperateTypeVerifyHelper {
    /**
     * 校验当前单据的操作类型能否校验可用量
     *
     * @param entityNumber 来源单据的单据标识
     * @param operateType  当前执行操作的标识
     * @return 可以校验可用量直接返回true 否则返回false
     */
    public static boolean verifyOperateTypeCanExecute(String entityNumber, String operateType) {
        Boolean checkFlag = Boolean.TRUE;
        Map<String, String> validatorAvailableOperateMap = (Map<String, String>) DispatchServiceHelper.invokeBizService("scm",
                "pur",
                "IPurAvailableStockBasicQtyService", "getValidatorAvailableOperate",
                new Object[]{entityNumber});
        String operateTypeString = validatorAvailableOperateMap.get("operateType");
        // The empty default means that when the configured string is null or empty, only "submit"
        // passes.
        Collection<String> operateTypes = new HashSet(16);
        if (operateTypeString != null && !operateTypeString.isEmpty()) {
            operateTypes = SerializationUtils.fromJsonString(operateTypeString, Collection.class);
        }
        // "submit" always passes. Any other type passes only if it is listed: a config of
        // ["audit"] lets "audit" through, while "save" yields false.
        if (!"submit".equals(operateType) && !operateTypes.contains(operateType)) {
            checkFlag = Boolean.FALSE;
        }
        return checkFlag;
    }

    /**
     * 校验当前单据的操作编码能否校验可用量
     *
     * @param entityNumber  来源单据的单据标识
     * @param operateNumber 当前执行操作的编码
     * @return 可以校验可用量直接返回true 否则返回false
     */
    public static boolean verifyOperateNumberCanExecute(String entityNumber, String operateNumber) {
        Boolean checkFlag = Boolean.TRUE;
        Map<String, String> validatorAvailableOperateMap = (Map<String, String>) DispatchServiceHelper.invokeBizService("scm",
                "pur",
                "IPurAvailableStockBasicQtyService", "getValidatorAvailableOperate",
                new Object[]{entityNumber});
        String operateNumberString = validatorAvailableOperateMap.get("operateNumber");
        // The empty default means that a missing or empty "operateNumber" entry leaves "submit" as
        // the only accepted number.
        Collection<String> operateNumbers = new HashSet(16);
        if (operateNumberString != null && !operateNumberString.isEmpty()) {
            operateNumbers = SerializationUtils.fromJsonString(operateNumberString, Collection.class);
        }
        // The rule is the same as for operation types, but it is matched against operation
        // numbers, so ["audit"] admits only the number "audit" besides "submit".
        if (!"submit".equals(operateNumber) && !operateNumbers.contains(operateNumber)) {
            checkFlag = Boolean.FALSE;
        }
        return checkFlag;
    }
}
