// The README's example: plays the host for each job (shared/JOBS.md). It fills the stand-in host
// with small data, creates the plug-in, calls it as the host would and prints what came back.
package kd.bos.host;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.param.AppParam;
import kd.bos.ext.scm.ext.MainPortalSwitchToSwExtServiceImpl;
import kd.bos.ext.scm.plugin.ApiQueryMalExtPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class Example {
    public static void main(String[] args) {
        portalSwitch();
        apiQueryFilter();
    }

    /** Job 1: the main portal asks which app a user opens. */
    static void portalSwitch() {
        AppMetadataCache.register(new AppInfo("app-pbd", "pbd"));
        AppMetadataCache.register(new AppInfo("app-sw", "sw"));
        OrgUnitServiceHelper.setRootOrgId(1L);
        AppParam param = new AppParam();
        param.setAppId("app-pbd");
        param.setViewType("15");
        param.setOrgId(1L);
        Map<String, Object> pbdParams = new HashMap<>();
        SystemParamServiceHelper.put(param, pbdParams);
        MainPortalSwitchToSwExtServiceImpl service = new MainPortalSwitchToSwExtServiceImpl();
        for (String userType : new String[]{"3", "1"}) {
            for (Boolean enableSw : new Boolean[]{true, false, null}) {
                RequestContext.get().setUserType(userType);
                pbdParams.put("enable_sw", enableSw);
                System.out.println("1. portal switch, user type " + userType + ", enable_sw " + enableSw + ": "
                        + service.mainPortalMenuInfo());
            }
        }
    }

    /** Job 9: an OpenAPI query asks the mall app for its filter when a route is given. */
    static void apiQueryFilter() {
        DispatchServiceHelper.register("MalBasedataFilterService", new Object() {
            public QFilter getFilter(String route, QFilter filter, Map<String, Object> reqData) {
                return new QFilter("route", "=", route).and(filter);
            }
        });
        QFilter incoming = new QFilter("enable", "=", "1");
        for (String route : new String[]{"goods", " "}) {
            Map<String, Object> reqData = Map.of("data", Map.of("route", route));
            System.out.println("9. OpenAPI filter, route '" + route + "': "
                    + new ApiQueryMalExtPlugin().getFilter(incoming, reqData));
        }
    }
}
