package games.my.mrgs;

import java.util.HashMap;

/**
 * A map of request and response values (JSON objects become MRGSMaps).
 */
public class MRGSMap extends HashMap<String, Object> {

    /** The value of key, or defaultValue when it is missing or null. */
    public Object get(String key, Object defaultValue) {
        Object value = get(key);
        return value != null ? value : defaultValue;
    }

    public Object valueForKey(String key) {
        return get(key);
    }
}
