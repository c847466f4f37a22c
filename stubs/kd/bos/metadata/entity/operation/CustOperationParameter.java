// Stand-in for the host's CustOperationParameter: an operation's saved JSON parameter.
package kd.bos.metadata.entity.operation;

public class CustOperationParameter {
    private String parameter;

    public CustOperationParameter(String parameter) {
        this.parameter = parameter;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }
}
