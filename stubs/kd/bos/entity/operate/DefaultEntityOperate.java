// Stand-in for the host's DefaultEntityOperate: an operation on an entity's data, run by its
// operation service; the data's primary keys are reported as successful.
package kd.bos.entity.operate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.FormOperate;
import kd.bos.service.operation.EntityOperateService;

public class DefaultEntityOperate extends FormOperate {
    private String entityId;
    private DynamicObject[] dataEntities = new DynamicObject[0];
    private EntityOperateService operateService;

    /** What the host hands in before execute: the entity, the operation's data and its service. */
    public void setEntity(String entityId, DynamicObject[] dataEntities, EntityOperateService operateService) {
        this.entityId = entityId;
        this.dataEntities = dataEntities;
        this.operateService = operateService;
    }

    public String getEntityId() {
        return entityId;
    }

    protected OperationResult callEntityOperate() {
        operateService.invokeOperation(dataEntities);
        OperationResult result = new OperationResult();
        result.setSuccess(true);
        for (DynamicObject dataEntity : dataEntities) {
            result.getSuccessPkIds().add(dataEntity.get("id"));
        }
        return result;
    }
}
