/*
 * Pools Rect objects and zeroes reused ones on reset.
 */
package graphics.pool;

import android.graphics.Rect;

public class RectPool extends ObjectPool
{

	@Override
	protected void resetItem(Object o)
	{
		resetRect((Rect) o);
	}

	@Override
	protected Object createItem()
	{
		return newRect();
	}

	protected Rect newRect()
	{
		return new Rect();
	}

	protected void resetRect(Rect rect)
	{
		rect.set(0, 0, 0, 0);
	}

	public Rect obtainWithBounds(int l, int t, int r, int b)
	{
		// Reset is skipped because set overwrites all four edges right away.
		Rect r1 = (Rect) takeItem(false);
		r1.set(l, t, r, b);
		return r1;
	}

}
