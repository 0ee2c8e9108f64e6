package games.my.mrgs.utils;

import games.my.mrgs.MRGSMap;

import java.util.Iterator;

import org.json.JSONObject;

public final class MRGSJson {

    /** The JSON object in text as an MRGSMap (inner objects too), or null when text is not a JSON object. */
    public static MRGSMap mapWithString(String text) {
        try {
            return map(new JSONObject(text));
        } catch (Exception e) {
            return null;
        }
    }

    private static MRGSMap map(JSONObject json) {
        MRGSMap map = new MRGSMap();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.opt(key);
            if (value != JSONObject.NULL) {
                map.put(key, value instanceof JSONObject ? map((JSONObject) value) : value);
            }
        }
        return map;
    }
}
