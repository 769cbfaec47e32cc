/*
 * Draws edit-mode effects from a DrawState. applyTransform rotates the canvas before each icon and
 * counts its calls so that neighbours swing in opposite phase. endFrame must be called after each
 * frame to reset that count. drawBadge paints the delete badge with the pool's shared paint.
 */
package com.peldarex.tabletios.effects;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.peldarex.tabletios.DeviceProfile;

/**
 * Edit-mode drawing: the jiggle (each icon rotated a little back and forth around its centre,
 * every other icon in opposite phase) and the delete badge.
 */
public class OverlayRenderer {
	/** Largest rotation in degrees and the time of one swing back and forth in ms. */
	private static final float ANGLE = 1.5f;
	private static final int PERIOD = 280;

	private int itemCount;

	/**
	 * Rotates canvas for the next icon, whose top-left corner is x, y and whose size is the icon
	 * size scaled by scaleX, scaleY. Calls alternate in phase until endFrame.
	 */
	public void applyTransform(DrawState state, Canvas canvas, int x, int y, float scaleX, float scaleY) {
		// Without a DrawState nothing is rotated.
		if (state == null) {
			return;
		}
		DeviceProfile profile = state.profile;
		// The phase runs over one PERIOD. At 70 ms into a swing it is pi/2, sin is 1 and the icon
		// turns 1.5 degrees; odd-numbered calls add pi and turn -1.5 degrees.
		double phase = 2 * Math.PI * (state.getTime() % PERIOD) / PERIOD;
		if ((itemCount++ & 1) != 0) {
			phase += Math.PI;
		}
		// The pivot is the icon's centre at its scaled size, so the icon rocks in place.
		canvas.rotate((float) (ANGLE * Math.sin(phase)), x + profile.iconWidth * scaleX / 2f,
				y + profile.iconHeight * scaleY / 2f);
	}

	/**
	 * Ends a frame: the next applyTransform starts the phase sequence again.
	 */
	public void endFrame() {
		itemCount = 0;
	}

	/**
	 * A dark circle with a white x, badgeWidth x badgeHeight (times scale), at the top-left corner
	 * x, y of the icon moved left by badgeOffsetX and up by badgeOffsetY. Only the alpha of paint
	 * is used (opaque when null).
	 */
	public static void drawBadge(DrawState state, Canvas canvas, int x, int y, float scale, Paint paint) {
		if (state == null) {
			return;
		}
		DeviceProfile profile = state.profile;
		int alpha = paint == null ? 255 : paint.getAlpha();
		float width = profile.badgeWidth * scale;
		float height = profile.badgeHeight * scale;
		// A 40 x 40 badge with offsets of 10 at scale 1 gives a centre at x + 10, y + 10 and a
		// radius of 20.
		float cx = x - profile.badgeOffsetX * scale + width / 2;
		float cy = y - profile.badgeOffsetY * scale + height / 2;
		float radius = Math.min(width, height) / 2;

		Paint p = state.pool.tempPaint;
		// tempPaint is shared scratch. It is reset before use and again at the end, so later users
		// get a default paint.
		p.reset();
		p.setAntiAlias(true);
		p.setColor(0xFF303030);
		p.setAlpha(alpha);
		canvas.drawCircle(cx, cy, radius, p);

		// The cross arms reach 0.4 of the radius from the centre, 8 px at radius 20, with a stroke
		// a quarter of the radius.
		float d = radius * 0.4f;
		p.setColor(Color.WHITE);
		p.setAlpha(alpha);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(radius / 4);
		p.setStrokeCap(Paint.Cap.ROUND);
		canvas.drawLine(cx - d, cy - d, cx + d, cy + d, p);
		canvas.drawLine(cx - d, cy + d, cx + d, cy - d, p);
		p.reset();
	}
}
