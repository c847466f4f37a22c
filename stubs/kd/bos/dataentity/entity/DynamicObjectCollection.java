// Stand-in for the host's DynamicObjectCollection: the rows of one entry entity of a bill.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private final DynamicObjectType type;
    private final DynamicObject parent;

    public DynamicObjectCollection(DynamicObjectType type, DynamicObject parent) {
        this.type = type;
        this.parent = parent;
    }

    /** Adds a new empty row whose parent is the collection's bill. */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(type, parent);
        add(row);
        return row;
    }
}
