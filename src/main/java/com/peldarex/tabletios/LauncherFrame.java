/*
 * Root frame that hands system-window insets to the launcher activity and returns true, so
 * FrameLayout's default inset padding is not applied. setup() must run before the first inset
 * pass, because launcher is used without a null check.
 */
package com.peldarex.tabletios;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class LauncherFrame extends FrameLayout {

    private LauncherActivity launcher;

    public LauncherFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LauncherFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LauncherFrame(Context context) {
        super(context);
    }

    public void setup(LauncherActivity activity) {
        this.launcher = activity;
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        launcher.onStatusBarRectChanged(insets);
        return true;
    }
}
