// Stand-in for the host's OrgUnitServiceHelper: the root org the host's part set.
package kd.bos.servicehelper.org;

public class OrgUnitServiceHelper {
    private static long rootOrgId;

    public static void setRootOrgId(long orgId) {
        rootOrgId = orgId;
    }

    public static long getRootOrgId() {
        return rootOrgId;
    }
}
