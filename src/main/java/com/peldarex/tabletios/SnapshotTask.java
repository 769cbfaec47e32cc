/*
 * Draws the launcher into a bitmap for a remote snapshot callback. It first finishes edit mode,
 * scrolling and any running resume or folder animation so the frame is drawn at rest. It then
 * paints the wallpaper and the frame into an RGB_565 bitmap and passes it to the callback. Any
 * exception before delivery, including a missing wallpaper or a zero size, leads to
 * onSnapshot(null).
 */
package com.peldarex.tabletios;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.RemoteException;

import graphics.pool.ObjectPool;
import iandroid.statusbar.SnapshotBitmap;
import iandroid.statusbar.SnapshotCallback;

class SnapshotTask implements Runnable {
	final DrawSnapshotRequester outer;

	private final int width;

	private final float scale;

	private final int height;

	private final int x;

	private final int y;

	private final SnapshotCallback callback;

	SnapshotTask(DrawSnapshotRequester requester, int width,
			float scale, int height, int x, int y, SnapshotCallback callback) {
		super();
		outer = requester;
		this.width = width;
		this.scale = scale;
		this.height = height;
		this.x = x;
		this.y = y;
		this.callback = callback;
	}

	@Override
	public void run() {
		try {
			if (outer.activity.controller.isEditing())
				outer.activity.controller.finishEditMode(true);
			outer.activity.scrollContainer.finishScroll();
			// screenState 2 finishes the resume animation, and 3 or 4 ends the folder animation,
			// so no transition is caught mid-frame.
			if (outer.activity.screenState == 2) {
				outer.activity.resumeAnimation.finish(true);
			} else if (outer.activity.screenState == 3
					|| outer.activity.screenState == 4)
				outer.activity.folderAnimation.end(true);
			Bitmap wallpaper = outer.activity.controller.getWallpaperBitmap();
			// These throws exist only to reach the null reply in the outer catch.
			if (wallpaper == null)
				throw new Exception();
			int iTop = outer.activity.getTopInset();
			// A width or height of -1 means the frame's size, and the height then includes the top
			// inset. Example: a frame 800 × 1200 with a 50 inset at scale 0.5 gives 400 × 625.
			int iWidth = (int) ((this.width == -1 ? outer.activity.frame.getWidth() : this.width) * scale);
			int iHeight = (int) ((this.height == -1 ? outer.activity.frame
					.getHeight() + iTop : this.height) * scale);
			if (iWidth == 0 || iHeight == 0)
				throw new Exception();
			Bitmap bitmap = BitmapUtils.createBitmap(iWidth, iHeight, (Bitmap.Config.RGB_565));
			Canvas canvas = ObjectPool.canvasPool.obtainWithBitmap(bitmap);
			// The translation comes before the scale, so x and y shift the output in bitmap
			// pixels. The frame is then drawn over the wallpaper, moved down past the top inset.
			canvas.translate(-x, -y);
			canvas.scale(scale, scale, 0.0F, 0.0F);
			canvas.drawBitmap(wallpaper, 0.0F, 0.0F, null);
			canvas.translate(0.0F, iTop * scale);
			outer.activity.frame.draw(canvas);
			ObjectPool.canvasPool.release(canvas);
			try {
				callback.onSnapshot(new SnapshotBitmap(bitmap));
				// The bitmap is recycled once onSnapshot returns, so the callback must be done
				// with its pixels by then.
				bitmap.recycle();
			} catch (RemoteException remoteexception) {
				remoteexception.printStackTrace();
			}
		} catch (Exception exception) {
			try {
				callback.onSnapshot(null);
			} catch (RemoteException remoteexception1) {
				remoteexception1.printStackTrace();
			}
		}
	}
}
