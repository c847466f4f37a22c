// Stand-in for the host's FormView: a shown form over a model. It records the forms a plug-in
// shows (opened pages are found again by page id) and the tips it notifies.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

/**
 * Nothing reaches a client: shown forms and tips are only kept in lists, and each page opened with
 * a page id goes into one static map shared by all views.
 */
public class FormView implements IFormView {
    private static final Map<String, IFormView> PAGES = new HashMap<>();
    private final FormShowParameter formShowParameter;
    private final AbstractFormDataModel model;
    private final IFormView parentView;
    private final Map<String, Control> controls = new HashMap<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> tips = new ArrayList<>();

    public FormView(FormShowParameter formShowParameter, AbstractFormDataModel model, IFormView parentView) {
        this.formShowParameter = formShowParameter;
        this.model = model;
        this.parentView = parentView;
    }

    public FormView addControl(Control control) {
        controls.put(control.getKey(), control);
        return this;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public List<String> getTips() {
        return tips;
    }

    @Override
    public String getPageId() {
        return formShowParameter.getPageId();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return PAGES.get(pageId);
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    @Override
    public AbstractFormDataModel getModel() {
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
        if (parameter.getPageId() != null) {
            PAGES.put(parameter.getPageId(), new FormView(parameter, null, this));
        }
    }

    @Override
    public void showTipNotification(String message) {
        tips.add(message);
    }

    @Override
    public void showTipNotification(String message, Integer duration) {
        // The duration is ignored; the message is only recorded.
        tips.add(message);
    }
}
