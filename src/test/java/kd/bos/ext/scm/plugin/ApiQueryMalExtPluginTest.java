/*
 * Tests the API query plugin: a non-blank route in the request's data map makes it ask
 * MalBasedataFilterService for a filter, and otherwise it returns the incoming filter object
 * itself.
 */
package kd.bos.ext.scm.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;

class ApiQueryMalExtPluginTest {

    @Test
    void routeAsksTheMallServiceElseTheFilterStays() {
        // The service answers "route = <route>", so the filter's string shows which route was
        // passed.
        DispatchServiceHelper.register("MalBasedataFilterService", new Object() {
            public QFilter getFilter(String route, QFilter filter, Map<String, Object> reqData) {
                return new QFilter("route", "=", route);
            }
        });
        QFilter incoming = new QFilter("id", "=", 1);
        ApiQueryMalExtPlugin plugin = new ApiQueryMalExtPlugin();

        assertEquals("route = goods", plugin.getFilter(incoming, Map.of("data", Map.of("route", "goods"))).toString());
        // A blank route, a missing route key or a missing data map each return the same filter
        // instance, checked with assertSame.
        assertSame(incoming, plugin.getFilter(incoming, Map.of("data", Map.of("route", " "))));
        assertSame(incoming, plugin.getFilter(incoming, Map.of("data", Map.of("other", "goods"))));
        assertSame(incoming, plugin.getFilter(incoming, Map.of()));
    }
}
