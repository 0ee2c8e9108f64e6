package games.my.mrgs.internal;

import games.my.mrgs.MRGSMap;

public final class MapUtils {

    /** The value of key as the caller's type, or defaultValue when it is missing or null. */
    @SuppressWarnings("unchecked")
    public static <T> T get(MRGSMap map, String key, T defaultValue) {
        Object value = map.get(key);
        return value != null ? (T) value : defaultValue;
    }
}
