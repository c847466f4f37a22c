// Stand-in for the host's AbstractGrid: a grid control with its focused row.
package kd.bos.form.control;

public class AbstractGrid extends Control {
    private final EntryState entryState = new EntryState();

    public AbstractGrid(String key) {
        super(key);
    }

    public EntryState getEntryState() {
        return entryState;
    }

    public static class EntryState {
        private int focusRow;

        public int getFocusRow() {
            return focusRow;
        }

        public void setFocusRow(int focusRow) {
            this.focusRow = focusRow;
        }
    }
}
