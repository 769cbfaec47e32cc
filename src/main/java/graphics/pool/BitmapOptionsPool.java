/*
 * Reuses BitmapFactory.Options objects through the shared pool. Released options have their object
 * references dropped before they are stored. Options taken with reset get their flags and numbers
 * set back to fixed values, and each field is set only on API levels where it exists.
 */
package graphics.pool;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.os.Build;

class BitmapOptionsPool extends ObjectPool
{

	@Override
	protected void resetItem(Object o)
	{
		resetOptions((BitmapFactory.Options) o);
	}

	@Override
	protected Object createItem()
	{
		return newOptions();
	}

	@Override
	protected boolean acceptItem(Object o)
	{
		// Options are always accepted, because clearing the references cannot fail.
		return clearOptionsBitmap((BitmapFactory.Options) o);
	}

	protected BitmapFactory.Options newOptions()
	{
		return new BitmapFactory.Options();
	}

	/** 把选项恢复为默认值。 */
	@SuppressLint("NewApi")
	protected void resetOptions(BitmapFactory.Options options)
	{
		// The checks are nested because each API level is higher than the one before it, so a
		// field is never touched on a platform that lacks it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1)
		{
			options.inPreferQualityOverSpeed = false;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				options.inMutable = false;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				{
					options.inPremultiplied = true;
				}
			}
		}
		options.inDensity = 0;
		options.inDither = true;
		options.inInputShareable = false;
		options.inJustDecodeBounds = false;
		options.inPurgeable = false;
		options.inSampleSize = 0;
		options.inScaled = true;
		options.inScreenDensity = 0;
		options.inTargetDensity = 0;
		// Clears any cancel request left from an earlier decode, so a reused options object does
		// not start out cancelled.
		options.mCancel = false;
		options.outHeight = 0;
		options.outWidth = 0;
	}

	/**
	 * 清除选项持有的对象引用。
	 * @param options bitmap options
	 * @return 总是 true，即可放回池中
	 */
	@SuppressLint("NewApi")
	protected boolean clearOptionsBitmap(BitmapFactory.Options options)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			// Dropping inBitmap keeps a pooled options object from holding on to a bitmap and
			// offering it for reuse later.
			options.inBitmap = null;
		}
		// These are nulled when the options are returned, not in resetOptions.
		options.inPreferredConfig = null;
		options.inTempStorage = null;
		options.outMimeType = null;

		return true;
	}

}
