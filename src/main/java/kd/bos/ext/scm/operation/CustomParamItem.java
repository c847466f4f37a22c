package kd.bos.ext.scm.operation;

/**
 * One custom parameter of the form opened after an operation: its key, the formula that computes
 * it, the formula's description, and whether it collects one value a row.
 */
public class CustomParamItem {
    private String formula;
    private String formulaDesc;
    private String key;
    private boolean multi;

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public String getFormulaDesc() {
        return formulaDesc;
    }

    public void setFormulaDesc(String formulaDesc) {
        this.formulaDesc = formulaDesc;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isMulti() {
        return multi;
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }
}
