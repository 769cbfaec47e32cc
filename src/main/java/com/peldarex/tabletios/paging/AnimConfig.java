/*
 * A plain holder of one scroll animation's settings, with public fields that the caller fills.
 */
package com.peldarex.tabletios.paging;

import android.view.animation.Interpolator;

/**
 * Duration in ms and interpolator of one scroll animation; a null interpolator is Scroller's
 * default curve.
 */
public class AnimConfig {
    public int duration;
    public Interpolator interpolator;
}
