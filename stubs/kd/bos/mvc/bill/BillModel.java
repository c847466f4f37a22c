// Stand-in for the host's BillModel: the data model of a bill form.
package kd.bos.mvc.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;

public class BillModel extends AbstractFormDataModel {
    public BillModel(DynamicObject dataEntity) {
        super(dataEntity);
    }

    public MainEntityType getMainEntityType() {
        return getDataEntityType();
    }

    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        return getEntryEntity(entryKey).get(row);
    }
}
