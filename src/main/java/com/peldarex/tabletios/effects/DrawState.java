/*
 * Holds the profile and the object pool for edit-mode drawing, and a start time. OverlayRenderer
 * reads the elapsed time from it to pick the jiggle phase.
 */
package com.peldarex.tabletios.effects;

import android.view.animation.AnimationUtils;

import com.peldarex.tabletios.DeviceProfile;
import com.peldarex.tabletios.ItemRenderer;
import com.peldarex.tabletios.ObjectPool;

/**
 * The clock of the edit-mode jiggle, started by start(time) when edit mode begins, with the sizes
 * and scratch objects that OverlayRenderer draws with.
 */
public class DrawState {
	final DeviceProfile profile;
	final ObjectPool pool;
	private long startTime;

	public DrawState(DeviceProfile profile, ObjectPool pool, ItemRenderer renderer) {
		this.profile = profile;
		this.pool = pool;
	}

	/**
	 * @param time in the AnimationUtils.currentAnimationTimeMillis() time base
	 */
	public void start(long time) {
		// Until start is called, startTime is 0 and getTime returns the full animation clock
		// value.
		startTime = time;
	}

	/**
	 * Milliseconds since start.
	 */
	public long getTime() {
		// Started at 5000 and read at 5210, this returns 210.
		return AnimationUtils.currentAnimationTimeMillis() - startTime;
	}
}
