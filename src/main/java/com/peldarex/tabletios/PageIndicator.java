/*
 * Draws the page dots. The owner sets the count, the current page and the alpha, and each setter
 * invalidates so the next draw shows the change.
 */
package com.peldarex.tabletios;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page in a centred row, the current page's dot opaque and the others faint.
 */
public class PageIndicator extends View {
	private int pageCount;
	private int currentPage;
	private int alpha = 255;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private final float spacing;

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// Sizes are in dp: at density 2 the radius is 6 px and the centres are 28 px apart.
		radius = 3 * density;
		spacing = 14 * density;
		paint.setColor(Color.WHITE);
	}

	public void setPageCount(int count) {
		pageCount = count;
		invalidate();
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setCurrentPage(int page) {
		currentPage = page;
		invalidate();
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * Alpha (0 to 255) of the whole row of dots.
	 */
	public void setAlpha(int alpha) {
		this.alpha = alpha;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Centres the row on the dots' centres. Width 400 with 5 pages at spacing 28 gives x =
		// (400 - 112) / 2 = 144, with dots from 144 to 256. With no pages the loop draws nothing.
		float x = (getWidth() - (pageCount - 1) * spacing) / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < pageCount; i++) {
			// The other dots get 0x50/255 of the row's alpha: 80 at alpha 255 and 40 at 128. A
			// currentPage outside 0..pageCount-1 leaves every dot faint.
			paint.setAlpha(i == currentPage ? alpha : alpha * 0x50 / 255);
			canvas.drawCircle(x + i * spacing, y, radius, paint);
		}
	}
}
