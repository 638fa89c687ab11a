/*
 * Stand-in for the Unity engine's player view (README: stand-ins). The real engine renders the
 * game into a SurfaceView and delivers messages to its scripts; here the view holds a plain
 * SurfaceView and each delivered message is printed, so that a run can read it.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    /** The activity that hosts the player; the game's Java plug-ins read it. */
    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
        addView(new SurfaceView(context));
    }

    /** Delivers a message to a method of a game object of the scripts. */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + methodName + "(" + message + ")");
    }
}
