package kd.bos.ext.scm;

import java.util.List;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** Fills the stand-in host for the tests. */
public final class TestHost {

    /** Starts a new request scope with an empty database. */
    public static void reset() {
        ThreadCache.clear();
        BusinessDataServiceHelper.clear();
    }

    /** Registers a bill type with header fields; "entry.field" names add entry entities. */
    public static BillEntityType bill(String name, String app, String... fields) {
        BillEntityType type = new BillEntityType(name, name + " name", app);
        for (String field : fields) {
            String[] parts = field.split("\\.");
            if (parts.length == 1) {
                type.addProperty(new DynamicProperty(field, field + " name"));
            } else {
                if (!type.getAllEntities().containsKey(parts[0])) {
                    type.addEntry(new EntryType(parts[0], parts[0] + " name"));
                }
                type.getAllEntities().get(parts[0]).addProperty(new DynamicProperty(parts[1], parts[1] + " name"));
            }
        }
        EntityMetadataCache.register(type);
        return type;
    }

    /** The rows handed to a validator. */
    public static ExtendedDataEntity[] rows(List<DynamicObject> rows) {
        return rows.stream().map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
    }

    /** A form over a new data entity of the type, with its controls. */
    public static FormView form(MainEntityType type, Control... controls) {
        FormView view = new FormView(new FormShowParameter(), new AbstractFormDataModel(new DynamicObject(type)), null);
        for (Control control : controls) {
            view.addControl(control);
        }
        return view;
    }
}
