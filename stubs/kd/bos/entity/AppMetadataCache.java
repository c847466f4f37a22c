// Stand-in for the host's AppMetadataCache: the apps the host's part registered, by number.
package kd.bos.entity;

import java.util.HashMap;
import java.util.Map;

public class AppMetadataCache {
    private static final Map<String, AppInfo> APPS = new HashMap<>();

    public static void register(AppInfo app) {
        APPS.put(app.getNumber(), app);
    }

    public static AppInfo getAppInfo(String number) {
        return APPS.get(number);
    }
}
