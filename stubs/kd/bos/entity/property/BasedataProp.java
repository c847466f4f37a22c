// Stand-in for the host's BasedataProp: a field referring to base data; a form model keeps the
// referred id under "<name>_id" too.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BasedataProp extends DynamicProperty {
    public BasedataProp(String name, String displayName) {
        super(name, displayName);
    }
}
