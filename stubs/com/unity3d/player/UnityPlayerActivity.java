// Stand-in for the Unity engine's activity (not rebuilt here): the plain base of the game's activity.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
