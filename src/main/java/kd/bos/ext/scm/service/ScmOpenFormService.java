/*
 * Operation service whose executeOperate does nothing, so running it leaves the passed entities
 * unchanged.
 */
package kd.bos.ext.scm.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.service.operation.EntityOperateService;

public class ScmOpenFormService extends EntityOperateService {

    @Override
    protected void executeOperate(DynamicObject[] objs) {
    }
}
