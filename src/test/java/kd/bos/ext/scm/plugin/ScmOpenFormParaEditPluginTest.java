/*
 * Tests the editor of the open-form operation parameter. show loads the JSON into header fields
 * and one entry row per custom param. Clicking the formula field opens the ide_preconditiondesign
 * designer modally for the focused row, with context and metaType taken from the grandparent
 * view's params. The closed callback writes the returned condition and description back, and save
 * writes JSON with the form, model type, show type, target key and the rows that have a formula.
 */
package kd.bos.ext.scm.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.ext.scm.TestHost;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.TextEdit;
import kd.bos.metadata.entity.operation.CustOperationParameter;
import kd.bos.mvc.form.FormView;

class ScmOpenFormParaEditPluginTest {

    @Test
    void showsEditsFormulasInTheDesignerAndReturnsCompleteRows() {
        MainEntityType type = TestHost.bill("scm_openformparam", "scm", "modeltype", "showtype", "targetkey",
                "entryentity.key", "entryentity.formula", "entryentity.formuladesc", "entryentity.multi");
        // form is a basedata field here, and the saved JSON still carries its id F1.
        type.addProperty(new BasedataProp("form", "form"));
        FormShowParameter grandParent = new FormShowParameter();
        // The grandparent view, two levels up, carries context and metaType, and the designer
        // receives them unchanged.
        grandParent.setCustomParams(new HashMap<>(Map.of("context", "C", "metaType", "M")));
        FormShowParameter show = new FormShowParameter();
        show.setFormId("scm_openformparam");
        DynamicObject data = new DynamicObject(type);
        // This old row is replaced by show, which leaves exactly the two rows from the JSON.
        data.getDynamicObjectCollection("entryentity").addNew().set("key", "old").set("formula", "x");
        // The view's parent is a bare form, and that form's parent holds the designer params.
        FormView view = new FormView(show, new AbstractFormDataModel(data),
                new FormView(new FormShowParameter(), null, new FormView(grandParent, null, null)));
        TextEdit formula = new TextEdit("formula");
        AbstractGrid grid = new AbstractGrid("entryentity");
        view.addControl(formula).addControl(grid);
        ScmOpenFormParaEditPlugin editor = new ScmOpenFormParaEditPlugin();
        editor.setView(view);
        // Registers the click listener on the formula field that is clicked below.
        editor.registerListener(new EventObject(editor));
        editor.show(new CustOperationParameter("{\"modeltype\":\"bill\",\"form\":\"F1\",\"showtype\":\"1\",\"targetkey\":\"t\","
                + "\"customParams\":[{\"key\":\"a\",\"formula\":\"billno\",\"multi\":false},"
                + "{\"key\":\"b\",\"formula\":\"qty\",\"formulaDesc\":\"数量\",\"multi\":true}]}"));
        assertEquals(2, view.getModel().getEntryEntity("entryentity").size());

        // Row 1 is param b, so the designer gets qty with its description, and the action id ends
        // with &1.
        grid.getEntryState().setFocusRow(1);
        formula.click();
        FormShowParameter designer = view.getShownForms().get(0);
        assertEquals("ide_preconditiondesign", designer.getFormId());
        assertEquals(ShowType.Modal, designer.getOpenStyle().getShowType());
        assertEquals("表达式设置", designer.getCaption());
        assertEquals("ide_preconditiondesign&1", designer.getCloseCallBack().getActionId());
        assertEquals(Map.of("RuleCondition", "qty", "RuleDescription", "数量"), designer.getCustomParams().get("value"));
        assertEquals("C", designer.getCustomParams().get("context"));
        assertEquals("M", designer.getCustomParams().get("metaType"));

        // A null return leaves row 1's formula as it was.
        editor.closedCallBack(new ClosedCallBackEvent(view, "ide_preconditiondesign&1", null));
        assertEquals("qty", view.getModel().getValue("formula", 1));
        // A returned map replaces row 1's formula and description.
        editor.closedCallBack(new ClosedCallBackEvent(view, "ide_preconditiondesign&1",
                Map.of("RuleCondition", "qty * 2", "RuleDescription", "双倍")));
        // This row has a key but no formula, and it is left out of the saved JSON.
        view.getModel().getEntryEntity("entryentity").addNew().set("key", "c");

        CustOperationParameter saved = new CustOperationParameter(null);
        editor.save(saved);
        // Each param is written as formula, formulaDesc, key and multi, so a param without a
        // description gets null.
        assertEquals("{\"form\":\"F1\",\"modeltype\":\"bill\",\"customParams\":[{\"formula\":\"billno\",\"formulaDesc\":null,"
                + "\"key\":\"a\",\"multi\":false},{\"formula\":\"qty * 2\",\"formulaDesc\":\"双倍\",\"key\":\"b\",\"multi\":true}],"
                + "\"showtype\":\"1\",\"targetkey\":\"t\"}", saved.getParameter());
    }
}
