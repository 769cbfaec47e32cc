/*
 * Pools Point objects and sets reused ones back to (0, 0) when they are taken with reset.
 */
package graphics.pool;

import android.graphics.Point;

public class PointPool extends ObjectPool
{

	@Override
	protected void resetItem(Object o)
	{
		resetPoint((Point) o);
	}

	@Override
	protected Object createItem()
	{
		return newPoint();
	}

	protected Point newPoint()
	{
		return new Point();
	}

	protected void resetPoint(Point point)
	{
		point.set(0, 0);
	}

}
