// Stand-in for the host's SystemParamServiceHelper: app parameters the host's part put, by app id,
// view type and org.
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.param.AppParam;

public class SystemParamServiceHelper {
    private static final Map<String, Map<String, Object>> PARAMS = new HashMap<>();

    public static void put(AppParam param, Map<String, Object> values) {
        PARAMS.put(key(param), values);
    }

    public static Map<String, Object> loadAppParameterFromCache(AppParam param) {
        return PARAMS.get(key(param));
    }

    private static String key(AppParam param) {
        return param.getAppId() + "/" + param.getViewType() + "/" + param.getOrgId();
    }
}
