// Stand-in for the host's DataSet: rows of a query, read once front to back.
package kd.bos.algo;

import java.util.List;
import java.util.Map;

public class DataSet implements AutoCloseable {
    private final List<Map<String, Object>> rows;
    private int next;

    public DataSet(List<Map<String, Object>> rows) {
        this.rows = rows;
    }

    public boolean hasNext() {
        return next < rows.size();
    }

    public Row next() {
        return new Row(rows.get(next++));
    }

    public GroupbyDataSet groupBy(String[] keys) {
        return new GroupbyDataSet(rows.subList(next, rows.size()), keys);
    }

    @Override
    public void close() {
        next = rows.size();
    }
}
