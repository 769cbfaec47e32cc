/*
 * Pools Paint objects and resets each one on reuse. obtainWithFlags then sets the caller's flags.
 */
package graphics.pool;

import android.graphics.Paint;

public class PaintPool extends ObjectPool
{

	@Override
	protected void resetItem(Object o)
	{
		resetPaint((Paint) o);
	}

	@Override
	protected Object createItem()
	{
		return newPaint();
	}

	protected Paint newPaint()
	{
		return new Paint();
	}

	protected void resetPaint(Paint paint)
	{
		paint.reset();
	}

	public Paint obtainWithFlags(int flags)
	{
		// Reset comes first so that only the given flags remain set.
		Paint p = (Paint) takeItem(true);
		p.setFlags(flags);
		return p;
	}

}
