// Stand-in for the host's MetadataDao: the metadata records the host's part registered, by id.
package kd.bos.metadata.dao;

import java.util.HashMap;
import java.util.Map;

public class MetadataDao {
    private static final Map<String, String[]> RECORDS = new HashMap<>();

    /** A form's metadata id, its number and the id of its master metadata (or null). */
    public static void register(String id, String number, String masterId) {
        RECORDS.put(id, new String[]{number, masterId});
    }

    public static String getNumberById(String id) {
        return RECORDS.getOrDefault(id, new String[2])[0];
    }

    public static String getEntityNumberById(String id) {
        return getNumberById(id);
    }

    public static String getMasterId(String id) {
        return RECORDS.getOrDefault(id, new String[2])[1];
    }
}
