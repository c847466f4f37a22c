// Stand-in for the host's CRExpressionContext: a formula's context in a bill conversion.
package kd.bos.entity.botp.runtime;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.formula.ExpressionContext;

public class CRExpressionContext implements ExpressionContext {
    private final BillEntityType srcMainType;
    private final BillEntityType tgtMainType;
    private final DynamicObject activeRow;
    private final Map<String, DynamicProperty> fldProperties;

    public CRExpressionContext(BillEntityType srcMainType, BillEntityType tgtMainType, DynamicObject activeRow,
                               Map<String, DynamicProperty> fldProperties) {
        this.srcMainType = srcMainType;
        this.tgtMainType = tgtMainType;
        this.activeRow = activeRow;
        this.fldProperties = fldProperties;
    }

    public BillEntityType getSrcMainType() {
        return srcMainType;
    }

    public BillEntityType getTgtMainType() {
        return tgtMainType;
    }

    public DynamicObject getActiveRow() {
        return activeRow;
    }

    public Map<String, DynamicProperty> getFldProperties() {
        return fldProperties;
    }
}
