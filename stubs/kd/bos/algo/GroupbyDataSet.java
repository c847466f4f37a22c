// Stand-in for the host's grouping of a DataSet: one row per distinct key; a summed field holds
// the group's total, even when it is a key too.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GroupbyDataSet {
    private final List<Map<String, Object>> rows;
    private final String[] keys;
    private final List<String> sums = new ArrayList<>();

    GroupbyDataSet(List<Map<String, Object>> rows, String[] keys) {
        this.rows = rows;
        this.keys = keys;
    }

    public GroupbyDataSet sum(String field) {
        sums.add(field);
        return this;
    }

    public DataSet finish() {
        Map<List<Object>, Map<String, Object>> groups = new LinkedHashMap<>();
        for (Map<String, Object> row : rows) {
            List<Object> key = new ArrayList<>();
            for (String name : keys) {
                key.add(row.get(name));
            }
            Map<String, Object> group = groups.computeIfAbsent(key, k -> {
                Map<String, Object> values = new LinkedHashMap<>();
                for (String name : keys) {
                    values.put(name, row.get(name));
                }
                sums.forEach(name -> values.put(name, BigDecimal.ZERO));
                return values;
            });
            for (String name : sums) {
                Object value = row.get(name);
                group.put(name, ((BigDecimal) group.get(name)).add(value == null ? BigDecimal.ZERO : new BigDecimal(value.toString())));
            }
        }
        return new DataSet(new ArrayList<>(groups.values()));
    }
}
