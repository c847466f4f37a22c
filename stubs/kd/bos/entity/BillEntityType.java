// Stand-in for the host's BillEntityType: the main entity type of a bill.
package kd.bos.entity;

public class BillEntityType extends MainEntityType {
    public BillEntityType(String name, String displayName, String appId) {
        super(name, displayName, appId);
    }
}
