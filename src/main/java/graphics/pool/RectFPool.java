/*
 * Pools RectF objects and zeroes reused ones on reset.
 */
package graphics.pool;

import android.graphics.RectF;

public class RectFPool extends ObjectPool
{

	@Override
	protected void resetItem(Object o)
	{
		resetRectF((RectF) o);
	}

	@Override
	protected Object createItem()
	{
		return newRectF();
	}

	protected RectF newRectF()
	{
		return new RectF();
	}

	protected void resetRectF(RectF rectF)
	{
		rectF.set(0f, 0f, 0f, 0f);
	}

	public RectF obtainWithBounds(float l, float t, float r, float b)
	{
		// Reset is skipped because set overwrites all four edges anyway.
		RectF rectF = (RectF) takeItem(false);
		rectF.set(l, t, r, b);
		return rectF;
	}

}
