/*
 * Pools Matrix objects and sets each one back to identity when it is taken with reset.
 */
package graphics.pool;

import android.graphics.Matrix;

class MatrixPool extends ObjectPool
{

	@Override
	protected void resetItem(Object o)
	{
		resetMatrix((Matrix) o);
	}

	@Override
	protected Object createItem()
	{
		return newMatrix();
	}

	protected Matrix newMatrix()
	{
		return new Matrix();
	}

	protected void resetMatrix(Matrix matrix)
	{
		matrix.reset();
	}
}
