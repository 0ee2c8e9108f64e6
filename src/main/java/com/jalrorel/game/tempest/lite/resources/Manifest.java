/*
 * Declares the C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.jalrorel.game.tempest.lite.resources;

public final class Manifest { 
    public static final class permission {
        public static final String C2D_MESSAGE="com.jalrorel.game.tempest.lite.permission.C2D_MESSAGE";
    }
}
