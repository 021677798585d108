package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's host activity (the engine is not rebuilt here): a plain Activity
 * that lets the game's host code run.
 */
public class UnityPlayerActivity extends Activity {
}
