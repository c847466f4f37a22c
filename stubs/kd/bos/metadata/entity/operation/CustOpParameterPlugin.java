// Stand-in for the host's operation-parameter editor base. The host shows the saved parameter
// (show), then, when check passes, takes it back (save).
package kd.bos.metadata.entity.operation;

import kd.bos.form.plugin.AbstractFormPlugin;

public class CustOpParameterPlugin extends AbstractFormPlugin {
    public void show(CustOperationParameter parameter) {
        showParameter(parameter);
    }

    public void save(CustOperationParameter parameter) {
        returnParameter(parameter);
    }

    protected void showParameter(CustOperationParameter parameter) {
    }

    protected void returnParameter(CustOperationParameter parameter) {
    }

    public boolean check(StringBuilder msgBuilder) {
        return true;
    }
}
