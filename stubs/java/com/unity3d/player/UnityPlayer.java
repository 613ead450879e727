/*
 * Stand-in for the Unity engine's player view (the engine is not rebuilt): a FrameLayout that
 * counts what the activity hands it, so the game shell's forwarding can be seen.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public int pauseCount;
    public int resumeCount;
    public boolean quit;
    public boolean hasWindowFocus;
    public Configuration lastConfiguration;
    public InputEvent lastEvent;
    public int eventCount;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void quit() {
        quit = true;
    }

    public void pause() {
        pauseCount++;
    }

    public void resume() {
        resumeCount++;
    }

    public void configurationChanged(Configuration configuration) {
        lastConfiguration = configuration;
    }

    public void windowFocusChanged(boolean focus) {
        hasWindowFocus = focus;
    }

    public boolean injectEvent(InputEvent event) {
        lastEvent = event;
        eventCount++;
        return true;
    }
}
