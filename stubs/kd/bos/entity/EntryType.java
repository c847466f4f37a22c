// Stand-in for the host's EntryType: the row type of an entry entity of a bill.
package kd.bos.entity;

public class EntryType extends EntityType {
    public EntryType(String name, String displayName) {
        super(name, displayName);
    }
}
