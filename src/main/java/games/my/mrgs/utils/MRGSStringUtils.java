/*
 * Null and zero-length sequences both count as empty; a string of spaces does not.
 */
package games.my.mrgs.utils;

public final class MRGSStringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
