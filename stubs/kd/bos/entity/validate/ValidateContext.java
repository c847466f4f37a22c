// Stand-in for the host's ValidateContext: the entity a validation runs on.
package kd.bos.entity.validate;

public class ValidateContext {
    private final String entityNumber;

    public ValidateContext(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityNumber() {
        return entityNumber;
    }
}
