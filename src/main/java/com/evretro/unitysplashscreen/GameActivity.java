package com.evretro.unitysplashscreen;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity, opened by MainActivity; the Unity player runs the game in it.
 */
public class GameActivity extends UnityPlayerActivity {
}
