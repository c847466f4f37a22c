// Stand-in for the host's BillView: a bill form over its BillModel.
package kd.bos.mvc.bill;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.mvc.form.FormView;

public class BillView extends FormView {
    public BillView(FormShowParameter formShowParameter, BillModel model, IFormView parentView) {
        super(formShowParameter, model, parentView);
    }
}
