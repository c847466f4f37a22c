/*
 * Checks that the main-portal hook returns the menu entry appNumber sw only when the request's
 * user type is "3" and the enable_sw value, read from the pbd app's parameters at view type 15 for
 * the root org, is true. A false or absent flag, or another user type, gives an empty map.
 */
package kd.bos.ext.scm.ext;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.param.AppParam;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

class MainPortalSwitchToSwExtServiceImplTest {

    @Test
    void onlyUserType3WithEnableSwOnSwitchesToSw() {
        AppMetadataCache.register(new AppInfo("id-pbd", "pbd"));
        AppMetadataCache.register(new AppInfo("id-sw", "sw"));
        // Org 7 is both the root org and the org in the parameter key below, so the two line up.
        OrgUnitServiceHelper.setRootOrgId(7L);
        AppParam param = new AppParam();
        param.setAppId("id-pbd");
        param.setViewType("15");
        param.setOrgId(7L);
        Map<String, Object> values = new HashMap<>();
        SystemParamServiceHelper.put(param, values);
        MainPortalSwitchToSwExtServiceImpl service = new MainPortalSwitchToSwExtServiceImpl();

        RequestContext.get().setUserType("3");
        values.put("enable_sw", true);
        assertEquals(Map.of("appNumber", "sw"), service.mainPortalMenuInfo());
        values.put("enable_sw", false);
        assertEquals(Map.of(), service.mainPortalMenuInfo());
        // The absent key is its own case, and it must also give an empty map rather than fail.
        values.remove("enable_sw");
        assertEquals(Map.of(), service.mainPortalMenuInfo());

        // The flag is true but the user type is 1, and the map stays empty, so both conditions are
        // needed.
        RequestContext.get().setUserType("1");
        values.put("enable_sw", true);
        assertEquals(Map.of(), service.mainPortalMenuInfo());
    }
}
