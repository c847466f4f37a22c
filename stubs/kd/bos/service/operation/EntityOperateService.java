// Stand-in for the host's EntityOperateService: the service that does an operation's work on its data.
package kd.bos.service.operation;

import kd.bos.dataentity.entity.DynamicObject;

public abstract class EntityOperateService {
    public void invokeOperation(DynamicObject[] dataEntities) {
        executeOperate(dataEntities);
    }

    protected abstract void executeOperate(DynamicObject[] dataEntities);
}
