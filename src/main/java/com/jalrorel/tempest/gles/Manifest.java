/*
 * Repeats the same C2D_MESSAGE permission constant in this package.
 */
package com.jalrorel.tempest.gles;

public final class Manifest { 
    public static final class permission {
        public static final String C2D_MESSAGE="com.jalrorel.game.tempest.lite.permission.C2D_MESSAGE";
    }
}
