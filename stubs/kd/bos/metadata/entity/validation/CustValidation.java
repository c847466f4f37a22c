// Stand-in for the host's CustValidation: a validation rule's saved JSON parameter.
package kd.bos.metadata.entity.validation;

public class CustValidation {
    private String parameter;

    public CustValidation(String parameter) {
        this.parameter = parameter;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }
}
