// Stand-in for the host's ApiQueryPlugin: the OpenAPI query hook that may change a query's filter.
package kd.bos.openapi.api.plugin;

import java.util.Map;

import kd.bos.orm.query.QFilter;

public interface ApiQueryPlugin {
    QFilter getFilter(QFilter filter, Map<String, Object> reqData);
}
