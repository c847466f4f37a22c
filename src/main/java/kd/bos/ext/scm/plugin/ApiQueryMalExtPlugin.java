package kd.bos.ext.scm.plugin;

import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.openapi.api.plugin.ApiQueryPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;

public class ApiQueryMalExtPlugin implements ApiQueryPlugin {
    @SuppressWarnings("unchecked")
    @Override
    public QFilter getFilter(QFilter filter, Map<String, Object> reqData) {
        Map<String, Object> data = (Map<String, Object>) reqData.get("data");
        // Only a non-blank "route" entry in the request's "data" map matters: the mal filter
        // service then builds the filter. Otherwise, or with no "data" map, the incoming filter
        // is returned unchanged.
        if (data == null) {
            return filter;
        }
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            if (StringUtils.equals("route", entry.getKey()) && StringUtils.isNotBlank(entry.getValue())) {
                return (QFilter)DispatchServiceHelper.invokeBizService("scm", "mal", "MalBasedataFilterService", "getFilter", new Object[]{String.valueOf(entry.getValue()),filter,reqData});
            }
        }
        return filter;
    }
}
