// Stand-in for the host's validation-parameter editor base. The host shows the saved parameter
// (show), then, when checkValidation passes, takes it back (save).
package kd.bos.metadata.entity.validation;

import kd.bos.form.plugin.AbstractFormPlugin;

public class CustValidationParamPlugin extends AbstractFormPlugin {
    public void show(CustValidation validation) {
        showValidation(validation);
    }

    public void save(CustValidation validation) {
        returnValidation(validation);
    }

    protected void showValidation(CustValidation validation) {
    }

    protected void returnValidation(CustValidation validation) {
    }

    public boolean checkValidation(StringBuilder msgBuilder) {
        return true;
    }
}
