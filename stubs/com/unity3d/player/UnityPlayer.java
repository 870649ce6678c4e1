/* Stand-in for Unity's UnityPlayer (the Unity engine, the host program, is not here): only the activity that Unity's
 * plugins read. */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
