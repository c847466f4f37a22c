// Stand-in for the host's IFormView: a shown form, its model and controls, and what a plug-in asks of it.
package kd.bos.form;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    String getPageId();

    FormShowParameter getFormShowParameter();

    IFormView getViewNoPlugin(String pageId);

    IFormView getParentView();

    AbstractFormDataModel getModel();

    <T extends Control> T getControl(String key);

    void showForm(FormShowParameter parameter);

    void showTipNotification(String message);

    void showTipNotification(String message, Integer duration);
}
