// Stand-in for the host's MainPortalMenuInfoExtService: the main portal asks it which app to open.
package kd.bos.portal.service;

import java.util.Map;

public interface MainPortalMenuInfoExtService {
    Map<String, String> mainPortalMenuInfo();
}
