/*
 * Tests the operation that opens the business tracker for one bill or one entry. From a list it
 * uses the single selected row, and from a bill view it uses the saved bill and its single
 * selected grid row. The parameter JSON gives the tracking id, the form to show and the entry. The
 * tests expect pbd_businesstracker in a new main tab, with a page id built from the view page, the
 * form and the bill and entry ids, and a caption and default tab that depend on showformid. Wrong
 * selections, unsaved bills and other views give tips instead.
 */
package kd.bos.ext.scm.operation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.ext.scm.TestHost;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.bill.BillModel;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

class BusinessTrackingOperationTest {

    /**
     * Nests the parameter JSON twice under "parameter", the shape execute reads; an empty
     * entrynumber means the whole bill is tracked.
     */
    private static Map<String, Object> op(String showFormId, String entryNumber) {
        return Map.of("parameter", Map.of("parameter", "{\"executetrackingid\":\"T1\",\"showformid\":\"" + showFormId
                + "\",\"entrynumber\":\"" + entryNumber + "\"}"));
    }

    private static FormShowParameter page(String pageId) {
        FormShowParameter show = new FormShowParameter();
        show.setPageId(pageId);
        return show;
    }

    /**
     * Builds pur_order rows for bill PO-1 in entry billentry; a null entry id gives bill id 100
     * with no entry, and otherwise the bill and entry id take the same value.
     */
    private static ListView list(Object... entryIds) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (Object entryId : entryIds) {
            ListSelectedRow row = new ListSelectedRow();
            row.setPrimaryKeyValue(entryId == null ? 100L : entryId);
            row.setNumber("PO-1");
            row.setEntryEntityKey("billentry");
            row.setEntryPrimaryKeyValue(entryId);
            rows.add(row);
        }
        return new ListView(page("L"), "pur_order", rows);
    }

    @Test
    void opensTheTrackerForOneListRow() {
        TestHost.bill("pur_order", "pur", "billno", "billentry.id");
        ListView view = list((Object) null);
        new BusinessTrackingOperation().execute(view, op("pbd_businesstrackinggraph", ""));
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("pbd_businesstracker", shown.getFormId());
        assertEquals(ShowType.MainNewTabPage, shown.getOpenStyle().getShowType());
        assertEquals("_submaintab_", shown.getOpenStyle().getTargetKey());
        // The page id is list page L, the form id and bill id 100; no entry id is appended because
        // entrynumber is empty.
        assertEquals("L_pbd_businesstracker_100", shown.getPageId());
        // The caption is the entity name with the bill number in parentheses, followed by the
        // graph suffix that showformid pbd_businesstrackergraph selects.
        assertEquals("pur_order name(PO-1)业务追踪图", shown.getCaption());
        // Graph mode adds defaultform and defaultshowtab trackgraph, and executebillid carries the
        // row's primary key.
        assertEquals(Map.of("executetrackingid", "T1", "entitynumber", "pur_order", "executebillid", 100L,
                "defaultform", "pbd_businesstracker", "defaultshowtab", "trackgraph"), shown.getCustomParams());

        view = list(201L);
        new BusinessTrackingOperation().execute(view, op("other", "billentry"));
        shown = view.getShownForms().get(0);
        // With entry billentry, entry id 201 is appended after bill id 201.
        assertEquals("L_pbd_businesstracker_201_201", shown.getPageId());
        // For showformid other, defaultform and defaultshowtab are left out, and the entry number
        // and entry id are added.
        assertEquals(Map.of("executetrackingid", "T1", "entitynumber", "pur_order", "executebillid", 201L,
                "entrynumber", "billentry", "executeentryid", 201L), shown.getCustomParams());

        // No selected row and two selected rows each give one tip and open nothing.
        for (ListView tipped : new ListView[]{list(), list(201L, 202L)}) {
            new BusinessTrackingOperation().execute(tipped, op("pbd_businesstracker", ""));
            assertTrue(tipped.getShownForms().isEmpty());
            assertEquals(1, tipped.getTips().size());
        }
    }

    @Test
    void opensTheTrackerForASavedBillAndItsSelectedEntry() {
        // The saved bill has id 100, and the grid below picks among its entries 201 and 202.
        DynamicObject bill = new DynamicObject(TestHost.bill("pur_order", "pur", "billno", "billentry.id")).set("id", 100L).set("billno", "PO-1");
        bill.getDynamicObjectCollection("billentry").addNew().set("id", 201L);
        bill.getDynamicObjectCollection("billentry").addNew().set("id", 202L);
        EntryGrid grid = new EntryGrid("billentry");
        BillView view = new BillView(page("B"), new BillModel(bill), null);
        view.addControl(grid);
        // Selecting grid row 1 makes executeentryid 202, the second entry.
        grid.setSelectRows(1);
        new BusinessTrackingOperation().execute(view, op("pbd_businesstracker", "billentry"));
        FormShowParameter shown = view.getShownForms().get(0);
        // With showformid pbd_businesstracker the caption takes the list suffix and the default
        // tab is tracklist.
        assertEquals("pur_order name(PO-1)业务追踪列表", shown.getCaption());
        assertEquals("tracklist", shown.getCustomParams().get("defaultshowtab"));
        assertEquals(202L, shown.getCustomParams().get("executeentryid"));

        // Two selected rows give the one-entry tip; after that, id 0 marks the bill as unsaved and
        // gives the save-first tip, and neither case opens a form.
        grid.setSelectRows(0, 1);
        new BusinessTrackingOperation().execute(view, op("pbd_businesstracker", "billentry"));
        bill.set("id", 0L);
        grid.setSelectRows(0);
        new BusinessTrackingOperation().execute(view, op("pbd_businesstracker", "billentry"));
        assertEquals(List.of("查看业务追踪图只能选择一条分录查看。", "请先保存单据。"), view.getTips());
        assertEquals(1, view.getShownForms().size());

        // A plain form view is neither a list nor a bill, so it gets the unsupported-form tip
        // followed by the check-configuration tip.
        FormView other = new FormView(page("F"), null, null);
        new BusinessTrackingOperation().execute(other, op("pbd_businesstracker", ""));
        assertEquals(List.of("查看业务追踪图功能暂不支持当前表单。", "暂时无法打开业务追踪图，请检查业务追踪操作配置。"), other.getTips());
    }
}
