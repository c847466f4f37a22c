// Stand-in for the host's ListSelectedRowCollection: a list's selected rows; as JSON, its rows.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Objects;

public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {
    /** The selected bills' ids, each once. */
    public Object[] getPrimaryKeyValues() {
        return stream().map(ListSelectedRow::getPrimaryKeyValue).filter(Objects::nonNull).distinct().toArray();
    }

    public Object[] getEntryPrimaryKeyValues() {
        return stream().map(ListSelectedRow::getEntryPrimaryKeyValue).filter(Objects::nonNull).toArray();
    }
}
