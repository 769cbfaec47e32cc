package com.peldarex.tabletios;

/**
 * Hands the end of the folder animation to its listener once: the listener is taken off the
 * animation first, since every later frame past the end asks for it again.
 */
class FolderOpenRunnable implements Runnable {
	final AnimationOpenFolder animation;

	FolderOpenRunnable(AnimationOpenFolder animation) {
		this.animation = animation;
	}

	@Override
	public void run() {
		FolderListener listener = animation.callback;
		if (listener != null) {
			animation.callback = null;
			listener.onFolderAnimationEnd(animation);
		}
	}
}
