package com.peldarex.tabletios;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * The launcher's shared scratch objects and paints, used on the UI thread only, and the folder
 * frame drawn behind a folder's preview, made for the current theme.
 */
public class ObjectPool {
	public final Point screenSize = new Point();
	public final Point realScreenSize = new Point();
	public final Rect tempRect = new Rect();
	public final Point tempPoint = new Point();
	public final Paint tempPaint = new Paint();
	public final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	private HomeScreenController model;
	private Bitmap folderFrame;

	public ObjectPool(Context context, HomeScreenController model) {
		this.model = model;
	}

	/**
	 * An icon-sized rounded frame, light on the white theme and dark on the black one.
	 */
	public Bitmap getFolderFrame() {
		if (folderFrame == null) {
			DeviceProfile profile = model.getLayoutConfig();
			folderFrame = BitmapUtils.createBitmap(profile.iconWidth, profile.iconHeight,
					Bitmap.Config.ARGB_8888);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(model.getThemeMode() == 1 ? 0x80303030 : 0x80F0F0F0);
			float radius = profile.iconWidth * 0.2f;
			new Canvas(folderFrame).drawRoundRect(new RectF(0, 0, profile.iconWidth,
					profile.iconHeight), radius, radius, paint);
		}
		return folderFrame;
	}

	public void onThemeChanged() {
		folderFrame = null;
	}

	public DeviceProfile getLayoutConfig() {
		return model.getLayoutConfig();
	}
}
