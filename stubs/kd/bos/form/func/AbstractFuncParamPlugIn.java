// Stand-in for the host's function-parameter editor base: checkSetting, then getSetting gives the
// formula text for the function funcId.
package kd.bos.form.func;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractFuncParamPlugIn extends AbstractFormPlugin {
    private String funcId;

    public String getFuncId() {
        return funcId;
    }

    public void setFuncId(String funcId) {
        this.funcId = funcId;
    }

    public Boolean checkSetting(StringBuilder msgBuilder) {
        return true;
    }

    public abstract String getSetting();
}
