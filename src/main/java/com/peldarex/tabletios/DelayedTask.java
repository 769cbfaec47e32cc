/*
 * Runs a wrapped task once on a handler after a delay; the constructor posts this object, and
 * cancel clears the task so a later run does nothing.
 */
package com.peldarex.tabletios;

import android.os.Handler;

public class DelayedTask implements Runnable
{
	private Handler handler;
	private Runnable task;
	
	public DelayedTask(Handler handler, int delay, Runnable task) {
		this.handler = handler;
		this.handler.postDelayed(this, delay);
		this.task = task;
	}
	
	public void cancel() {
		if (this.handler != null && this.task != null) {
			this.handler.removeCallbacks(this.task);
		}
		this.handler = null;
		this.task = null;
	}

	@Override
	public void run() {
		this.handler = null;
		if (this.task != null) {
			this.task.run();
			this.task = null;
		}
	}
}
