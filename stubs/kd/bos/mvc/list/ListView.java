// Stand-in for the host's ListView: a list of a bill form with its selected rows.
package kd.bos.mvc.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;

public class ListView extends FormView {
    private final String billFormId;
    private final ListSelectedRowCollection selectedRows;

    public ListView(FormShowParameter formShowParameter, String billFormId, ListSelectedRowCollection selectedRows) {
        super(formShowParameter, null, null);
        this.billFormId = billFormId;
        this.selectedRows = selectedRows;
    }

    public String getBillFormId() {
        return billFormId;
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }
}
