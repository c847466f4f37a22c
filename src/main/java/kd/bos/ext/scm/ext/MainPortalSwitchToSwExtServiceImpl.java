/*
 * Chooses the app the main portal opens. For users of type "3" with the "enable_sw" system
 * parameter switched on, it returns a map whose "appNumber" is the "sw" app's number. Otherwise it
 * returns an empty map. The parameter is read from the cached parameters of the "pbd" app at the
 * root organization.
 */
package kd.bos.ext.scm.ext;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.param.AppParam;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.portal.service.MainPortalMenuInfoExtService;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * @Description : 主页面菜单跳转sw应用的扩展服务
 */
public class MainPortalSwitchToSwExtServiceImpl implements MainPortalMenuInfoExtService {

    @Override
    public Map<String, String> mainPortalMenuInfo() {
        String userType = RequestContext.get().getUserType();
        Map<String, String> resMap = new HashMap<>(4);
        // The user-type test comes first and short-circuits, so the parameter lookup only runs for
        // type "3" users.
        if (StringUtils.equals(userType, "3") && getSysCtrlParam()) {
            // 用户类型为3且启用了enable_sw参数时，主页面跳转到sw应用
            AppInfo appInfo = AppMetadataCache.getAppInfo("sw");
            resMap.put("appNumber", appInfo.getNumber());
        }
        return resMap;
    }

    private boolean getSysCtrlParam() {
        AppParam appParam = new AppParam();
        appParam.setViewType("15");
        AppInfo appInfo = AppMetadataCache.getAppInfo("pbd");
        appParam.setAppId(appInfo.getId());
        appParam.setOrgId(OrgUnitServiceHelper.getRootOrgId());
        Map<String, Object> systemMap = SystemParamServiceHelper.loadAppParameterFromCache(appParam);
        // A missing, empty or null "enable_sw" counts as disabled. A present value is cast to
        // Boolean.
        if (!CollectionUtils.isEmpty(systemMap) && Objects.nonNull(systemMap.get("enable_sw"))) {
            return (Boolean) systemMap.get("enable_sw");
        }
        return false;
    }

}
