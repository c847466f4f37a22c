// Stand-in for the host's QFilter: a condition on a property path; and/or add to this filter and
// return it, and a chain reads as SQL reads it, and before or; a filter added whole stays one
// condition. A boolean compares as "1"/"0", a referenced object by its id.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> nests = new ArrayList<>();
    private final List<Boolean> nestIsAnd = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public static QFilter isNotNull(String property) {
        return new QFilter(property, "is not null", null);
    }

    public QFilter and(QFilter filter) {
        nests.add(filter);
        nestIsAnd.add(true);
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(filter);
        nestIsAnd.add(false);
        return this;
    }

    /** Whether a row passes, given the value of each property path in it. */
    public boolean test(Function<String, Object> row) {
        boolean result = false;
        boolean and = matches(row.apply(property));
        for (int i = 0; i < nests.size(); i++) {
            boolean next = nests.get(i).test(row);
            if (nestIsAnd.get(i)) {
                and = and && next;
            } else {
                result = result || and;
                and = next;
            }
        }
        return result || and;
    }

    /** Adds every property path this filter reads. */
    public void collectProperties(Collection<String> paths) {
        paths.add(property);
        nests.forEach(filter -> filter.collectProperties(paths));
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + (value == null ? "" : " " + value));
        for (int i = 0; i < nests.size(); i++) {
            text.append(nestIsAnd.get(i) ? " and (" : " or (").append(nests.get(i)).append(')');
        }
        return text.toString();
    }

    private boolean matches(Object actual) {
        if ("is not null".equals(cp)) {
            return actual != null;
        }
        if ("in".equals(cp) || "not in".equals(cp)) {
            return ((Collection<?>) value).stream().anyMatch(item -> same(actual, item)) == "in".equals(cp);
        }
        return same(actual, value);
    }

    private static boolean same(Object actual, Object expected) {
        return actual != null && expected != null && text(actual).equals(text(expected));
    }

    private static String text(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        return value instanceof DynamicObject ? text(((DynamicObject) value).get("id")) : value.toString();
    }
}
