// Stand-in for the host's AbstractValidator: what the host hands a validator, and the messages
// it adds, read by the host after validate().
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {
    protected String entityKey;
    private String operateKey;
    private String operateType;
    private Map<String, Object> validation;
    private OperateOption option = new OperateOption();
    private ExtendedDataEntity[] dataEntities;
    private final List<String> messages = new ArrayList<>();

    /** What the host hands in before validate(). */
    public void setContext(String entityKey, String operateKey, String operateType, Map<String, Object> validation,
                           OperateOption option, ExtendedDataEntity[] dataEntities) {
        this.entityKey = entityKey;
        this.operateKey = operateKey;
        this.operateType = operateType;
        this.validation = validation;
        this.option = option;
        this.dataEntities = dataEntities;
    }

    public abstract void validate();

    public Set<String> preparePropertys() {
        return new HashSet<>();
    }

    public String getEntityKey() {
        return entityKey;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public String getOperateType() {
        return operateType;
    }

    public Map<String, Object> getValidation() {
        return validation;
    }

    public OperateOption getOption() {
        return option;
    }

    public ValidateContext getValidateContext() {
        return new ValidateContext(entityKey);
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    /**
     * The data entity is ignored here and only the text is kept; in the platform the message is
     * recorded against that data entity.
     */
    public void addMessage(ExtendedDataEntity dataEntity, String message) {
        messages.add(message);
    }

    public List<String> getMessages() {
        return messages;
    }
}
