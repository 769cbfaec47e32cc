package drawable.util;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 特殊绘制Drawable。
 */
public final class DrawableDrawer
{
	/**
	 * 把 drawable 的 src 区域缩放绘制到目标区域 (dl, dt, dr, db)；
	 * dr、db 为 0 时按 src 的尺寸计算。
	 */
	public static void drawScaledRegion(Drawable drawable, Rect src, Canvas canvas, int dl, int dt, int dr, int db)
	{
		int bw = drawable.getIntrinsicWidth();
		int bh = drawable.getIntrinsicHeight();
		// A zero size, or -1 for none, would make the scale factors below meaningless.
		if (bw <= 0 || bh <= 0)
		{
			throw new IllegalArgumentException("Cannot get the size of drawable.");
		}

		// src is used here before the null check below, so it must not be null when dr or db is 0.
		if (dr == 0)
		{
			dr = dl + src.width();
		}
		if (db == 0)
		{
			db = dt + src.height();
		}

		// When src covers the whole drawable, it is drawn straight into the destination.
		if (src != null && !src.contains(0, 0, bw, bh))
		{
			int oldClip = -1;
			// The clip is skipped when the destination covers the whole canvas, whose own bounds
			// then clip the scaled drawable.
			if (dl <= 0 && dt <= 0 && dr >= canvas.getWidth() && db >= canvas.getHeight())
			{
				// 不用裁剪
			}
			else
			{
				oldClip = canvas.save(Canvas.CLIP_SAVE_FLAG);
				canvas.clipRect(dl, dt, dr, db);
			}

			// For example, with src width 50 and destination width 100, scaleX is 2. If src.left
			// is 20, the drawable starts 40 left of dl, so the src region lands at dl.
			float scaleX = (float) (dr - dl) / src.width();
			float scaleY = (float) (db - dt) / src.height();
			int leftPadding = (int) (-src.left * scaleX);
			int topPadding = (int) (-src.top * scaleY);
			int offsetX = leftPadding + dl;
			int offsetY = topPadding + dt;

			drawable.setBounds(offsetX, offsetY, (int) (bw * scaleX) + offsetX, (int) (bh * scaleY) + offsetY);
			drawable.draw(canvas);

			if (oldClip != -1)
			{
				canvas.restoreToCount(oldClip);
			}
		}
		// 不缩放、不裁剪
		else
		{
			drawable.setBounds(dl, dt, dr, db);
			drawable.draw(canvas);
		}
	}

	/**
	 * 绘制缩放的 Drawable。
	 */
	public static void drawScaled(Drawable drawable, Rect src, Canvas canvas, Rect dst)
	{
		// dst must not be null. A right or bottom of 0 is replaced by a value computed from src.
		drawScaledRegion(drawable, src, canvas, dst.left, dst.top, dst.right, dst.bottom);
	}

}
