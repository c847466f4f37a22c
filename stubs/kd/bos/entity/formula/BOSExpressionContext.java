// Stand-in for the host's BOSExpressionContext: a formula evaluated over one row.
package kd.bos.entity.formula;

public class BOSExpressionContext implements ExpressionContext {
    private final RowDataModel rowDataModel;

    public BOSExpressionContext(RowDataModel rowDataModel) {
        this.rowDataModel = rowDataModel;
    }

    public RowDataModel getRowDataModel() {
        return rowDataModel;
    }
}
