// Stand-in for the host's ComboProp: a combo field with its default value.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class ComboProp extends DynamicProperty {
    private final Object defValue;

    public ComboProp(String name, String displayName, Object defValue) {
        super(name, displayName);
        this.defValue = defValue;
    }

    public Object getDefValue() {
        return defValue;
    }
}
