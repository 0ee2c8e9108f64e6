/*
 * Exposes one public, non-final static string field named gameId.
 */
package com.bz.updatedomestic.pluginloader;

public class  ExtraParams {
    public static String gameId = "95530";
}
