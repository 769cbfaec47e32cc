/*
 * Reuses Canvas objects through the shared pool. On release the canvas must drop its target
 * bitmap, and a canvas that cannot drop it is not stored. On reset the matrix and draw filter are
 * cleared and a clip is applied. obtainWithBitmap hands out a reset canvas already attached to a
 * given bitmap.
 */
package graphics.pool;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class CanvasPool extends ObjectPool
{

	@Override
	protected void resetItem(Object o)
	{
		resetCanvas((Canvas) o);
	}

	@Override
	protected Object createItem()
	{
		return newCanvas();
	}

	@Override
	protected boolean acceptItem(Object o)
	{
		// A false result keeps the canvas out of the pool, so a canvas still tied to a bitmap is
		// not handed out again.
		return detachBitmap((Canvas) o);
	}

	protected Canvas newCanvas()
	{
		return new Canvas();
	}

	/**
	 * Reflection handles are looked up on first use and then kept for this pool instance.
	 */
	private Field nativeCanvasField;
	private Field bitmapField;
	private Method setBitmapMethod;

	protected boolean detachBitmap(Canvas c)
	{
		boolean success = true; // 默认成功

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			// Newer platforms detach the bitmap through the public API.
			c.setBitmap(null);
		}
		else
		{
			// 使用反射兼容老版本
			try
			{
				if (nativeCanvasField == null)
				{
					nativeCanvasField = Canvas.class.getDeclaredField("mNativeCanvas");
				}
				if (bitmapField == null)
				{
					bitmapField = Canvas.class.getDeclaredField("mBitmap");
				}
				if (setBitmapMethod == null)
				{
					setBitmapMethod = Canvas.class.getDeclaredMethod("native_setBitmap", Integer.TYPE, Integer.TYPE);
				}

				int nativeCanvas = nativeCanvasField.getInt(c);
				// The native method is static, so it is invoked with a null receiver, and 0 is
				// passed as the bitmap handle.
				setBitmapMethod.invoke(null, nativeCanvas, 0);
				bitmapField.set(c, null);
			}
			catch (Exception e)
			{
				// Any failure to find or call the hidden members leaves the canvas out of the pool
				// instead of throwing.
				success = false;
			}
		}

		return success;
	}

	/**
	 * 重置裁剪区域、DrawFilter 和矩阵。
	 */
	protected void resetCanvas(Canvas canvas)
	{
		canvas.clipRect(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);

		canvas.setDrawFilter(null);

		// A null matrix sets the canvas back to the identity transform.
		canvas.setMatrix(null);
	}

	public Canvas obtainWithBitmap(Bitmap bitmap)
	{
		// Takes a canvas with reset applied, then attaches the caller's bitmap.
		Canvas c = (Canvas) takeItem(true);
		c.setBitmap(bitmap);
		return c;
	}

}
