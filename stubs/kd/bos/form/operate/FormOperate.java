// Stand-in for the host's FormOperate: an operation on a view. execute is the one public entry the
// host calls: initialize, beforeInvokeOperation, invokeOperation, afterInvokeOperation.
package kd.bos.form.operate;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;

public class FormOperate {
    private IFormView view;
    private Map<String, Object> opMeta = new HashMap<>();

    public OperationResult execute(IFormView view, Map<String, Object> opMeta) {
        this.view = view;
        initialize(opMeta);
        OperationResult result = new OperationResult();
        if (!beforeInvokeOperation(result)) {
            return result;
        }
        result = invokeOperation();
        afterInvokeOperation(result);
        return result;
    }

    public void initialize(Map<String, Object> opMeta) {
        this.opMeta = opMeta;
    }

    public IFormView getView() {
        return view;
    }

    /** The operation metadata's "parameter" map. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getParameter() {
        return (Map<String, Object>) opMeta.getOrDefault("parameter", new HashMap<>());
    }

    protected boolean beforeInvokeOperation(OperationResult result) {
        return true;
    }

    protected OperationResult invokeOperation() {
        OperationResult result = new OperationResult();
        result.setSuccess(true);
        return result;
    }

    protected void afterInvokeOperation(OperationResult result) {
    }

    protected void afterOperationRefresh(OperationResult result) {
    }

    protected void afterOperationClose(OperationResult result) {
    }
}
