// Stand-in for the host's QueryServiceHelper: queries the stored objects. A path through an entry
// collection gives one row per entry row; "path alias" names a column.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * Filters stored objects in memory into one row per bill, or per row of the first entry collection
 * a path names; algoKey and orderBy are ignored, so rows keep stored order, unlike the host's
 * query, which sorts by orderBy.
 */
public class QueryServiceHelper {
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy) {
        List<String[]> columns = new ArrayList<>();
        Set<String> paths = new HashSet<>();
        for (String field : selectFields.split(",")) {
            String[] pathAlias = field.trim().split("\\s+");
            columns.add(pathAlias);
            paths.add(pathAlias[0]);
        }
        Arrays.stream(filters).forEach(filter -> filter.collectProperties(paths));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject bill : BusinessDataServiceHelper.stored(entityName)) {
            String entry = paths.stream().map(path -> path.split("\\.")[0])
                    .filter(head -> bill.get(head) instanceof DynamicObjectCollection).findFirst().orElse(null);
            List<DynamicObject> entryRows = entry == null ? Collections.singletonList(null) : bill.getDynamicObjectCollection(entry);
            for (DynamicObject entryRow : entryRows) {
                Function<String, Object> value = path -> entry != null && path.startsWith(entry + ".")
                        ? entryRow.get(path.substring(entry.length() + 1)) : bill.get(path);
                if (Arrays.stream(filters).allMatch(filter -> filter.test(value))) {
                    Map<String, Object> row = new HashMap<>();
                    columns.forEach(column -> row.put(column[column.length - 1], value.apply(column[0])));
                    rows.add(row);
                }
            }
        }
        return new DataSet(rows);
    }
}
