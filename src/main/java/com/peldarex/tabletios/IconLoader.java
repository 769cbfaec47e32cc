/*
 * Builds launcher icon bitmaps sized from the device profile. ensureIcon acts only on items
 * without an icon: folders and shortcuts take stored bitmaps, and apps go through applyIcon.
 * applyIcon tries a version-checked cached icon first, then a bundled drawable chosen by item
 * type, then a bundled drawable named after the package, and last the activity's icon from
 * PackageManager. That last result is cached when the item has a version. The calendar type is
 * drawn fresh with today's weekday and day of month. iconDensity is computed once from
 * deviceProfile and must be recomputed through refresh when the profile's icon size changes.
 */
package com.peldarex.tabletios;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.iophpe.launchios.R;
import com.peldarex.tabletios.items.AppItem;
import com.peldarex.tabletios.items.FolderItem;
import com.peldarex.tabletios.items.ShortcutItem;

import graphics.pool.ObjectPool;
import iandroid.locale.LocaleUtils;
import iandroid.util.ObjectPair;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class IconLoader {
	/**
	 * The application context is kept, not the context passed in.
	 */
	private Context appContext;

	/**
	 * Supplies iconWidth, iconHeight and folderIconHeight, which the scaling, size checks and
	 * calendar drawing all use.
	 */
	private DeviceProfile deviceProfile;

	private AppDatabase database;

	private IconBuilder iconBuilder;

	private FontCache calendarFonts;

	private Paint paint;

	/**
	 * Density in dpi that loadActivityIcon passes to getDrawableForDensity. It is cached from
	 * computeIconDensity.
	 */
	private int iconDensity;

	public IconLoader(Context context, DeviceProfile profile,
			FontCache fontCache, AppDatabase database) {
		this.appContext = context.getApplicationContext();
		this.deviceProfile = profile;
		this.calendarFonts = fontCache;
		this.database = database;
		this.iconBuilder = new IconBuilder(context);
		this.paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		// computeIconDensity reads deviceProfile, so this must run after deviceProfile is assigned.
		this.iconDensity = computeIconDensity();
	}

	/**
	 * Looks up the drawable "app_" plus the package name, with dots turned into underscores and
	 * lower-cased. For example, "com.Foo.bar" becomes "app_com_foo_bar". If that is missing, it
	 * retries with "__" plus diffSuffix of the two names. Returns null when neither exists, or
	 * when the first is missing and className is null.
	 */
	public Bitmap loadAppIcon(String packageName, String className) {
		Resources resources = appContext.getResources();
		String ownPackage = appContext.getPackageName();
		String icName = "app_" + toResourceName(packageName);
		int iconResId = resources.getIdentifier(icName, "drawable", ownPackage);
		// getIdentifier returns 0 when this app's package has no drawable with that name.
		if (iconResId == 0) {
			if (className == null) {
				return null;
			}
			// Example: package "com.foo.bar" and class "com.foo.bar.Main" share the first three
			// segments, so the suffix is "3_main" and the name becomes "app_com_foo_bar__3_main".
			icName += "__" + diffSuffix(packageName, className);
			iconResId = resources.getIdentifier(icName, "drawable", ownPackage);
			if (iconResId == 0) {
				return null;
			}
		}
		Bitmap aBitmap = BitmapUtils.loadResource(appContext, iconResId);
		aBitmap = scaleBitmap(aBitmap, false);
		return aBitmap;
	}

	// Suffix made of the index where the dotted names first differ and the
	// remaining lower-cased segments of the second name.
	private static String diffSuffix(String a1, String b1) {
		String[] a = a1.split("\\.");
		String[] b = b1.split("\\.");
		for (int i = 0; i < a.length && i < b.length; i++) {
			// Example: "com.foo.bar" and "com.foo.baz.Main" first differ at index 2, giving
			// "2_baz_main".
			if (!a[i].equals(b[i])) {
				return joinSuffix(b, i);
			}
		}
		if (a.length < b.length) {
			return joinSuffix(b, a.length);
		}
		if (a.length > b.length) {
			// A first name longer than the second, with an equal prefix, gives "0" plus the length
			// difference. For example, 4 segments against 2 gives "02".
			return "0" + (a.length - b.length);
		}
		// Names with identical segments give "0".
		return "0";
	}

	/**
	 * Writes i, then each remaining segment of b from index i, lower-cased with Locale.US so the
	 * result does not depend on the device locale.
	 */
	private static String joinSuffix(String[] b, int i) {
		StringBuilder ret = new StringBuilder();
		ret.append(i);
		for (; i < b.length; i++) {
			ret.append('_');
			ret.append(b[i].toLowerCase(Locale.US));
		}
		return ret.toString();
	}

	private static String toResourceName(String string) {
		return string.replaceAll("\\.", "_").toLowerCase(Locale.US);
	}

	public Bitmap loadResourceIcon(int resId) {
		Bitmap bitmap = BitmapUtils.loadResource(appContext, resId);
		bitmap = scaleBitmap(bitmap, false);
		return bitmap;
	}

	public Bitmap scaleBitmap(Bitmap input, boolean recycle) {
		// When recycle is true, the input is recycled only if scaling returned a new bitmap. An
		// input returned as is stays usable.
		Bitmap res = BitmapUtils.scaleBitmap(input, deviceProfile.iconWidth,
				deviceProfile.iconHeight, true);
		if (recycle && res != input) {
			input.recycle();
		}
		return res;
	}

	public Bitmap normalizeBitmap(Bitmap source, boolean recycleSource) {
		return iconBuilder.createIcon(source, deviceProfile.iconWidth,
				deviceProfile.iconHeight, recycleSource);
	}

	/**
	 * On API 15 and later, the activity's icon resource is used, falling back to the application
	 * icon when the activity declares none. It is loaded at the density from computeIconDensity. If
	 * that load throws, getActivityIcon is used instead. An unknown package or any failure of the
	 * fallback returns null.
	 */
	@SuppressLint("NewApi")
	public Bitmap loadActivityIcon(ComponentName cn, PackageManager pm) {
		String packageName = cn.getPackageName();
		Drawable result = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			try {
				ActivityInfo info = pm.getActivityInfo(cn, 0);
				int iconRes = info.icon;
				// An activity that declares no icon of its own (0) takes its application's icon.
				if (iconRes == 0) {
					iconRes = pm.getApplicationInfo(packageName, 0).icon;
				}
				try {
					Resources resources = pm.getResourcesForActivity(cn);
					// getDrawableForDensity takes a density in dpi. iconDensity holds a density
					// bucket value, not a pixel size.
					result = resources.getDrawableForDensity(iconRes, iconDensity);
				} catch (Throwable e) {
					try {
						result = pm.getActivityIcon(cn);
					} catch (Throwable e2) {
						return null;
					}
				}
			} catch (PackageManager.NameNotFoundException nnfe) {
				return null;
			}
		} else {
			try {
				result = pm.getActivityIcon(cn);
			} catch (Throwable e) {
				return null;
			}
		}
		Bitmap bitmap = null;
		if (result != null) {
			bitmap = BitmapUtils.drawableToBitmap(result);
			// The converted bitmap is not recycled here. scaleBitmap then recycles the normalized
			// intermediate if scaling made a copy.
			bitmap = normalizeBitmap(bitmap, false);
			bitmap = scaleBitmap(bitmap, true);
		}
		return bitmap;
	}

	/**
	 * Fills targetContent's icon from the first source that yields one. The caching rules below
	 * decide which cache entries survive.
	 */
	private void applyIcon(AppItem targetContent, boolean useCache) {
		PackageManager pm = appContext.getPackageManager();
		Bitmap icon = null;
		String packageName = targetContent.getPackageName();
		String className = targetContent.getClassName();
		if (useCache) {
			ObjectPair cacheAny = new ObjectPair();
			// loadAppIconInfo fills the pair with the cached bitmap as first and its version as
			// second.
			if (database.loadAppIconInfo(packageName, className, cacheAny)) {
				Bitmap bmp = (Bitmap) cacheAny.first;
				int cachedVersion = (Integer) cacheAny.second;
				// The cached icon is only used when its version matches the item's.
				if (cachedVersion < 0
						|| targetContent.iconVersion < 0
						|| cachedVersion == targetContent.iconVersion) {
					// A negative version on either side skips the version check. For a versioned
					// entry, a bundled icon (by type, then by package name) wins and the cached
					// bitmap is cleared. Otherwise the entry is dropped if its size no longer
					// matches the profile, for example a 96x96 entry after the profile changes to
					// 72x72, and loading continues below.
					if (cachedVersion >= 0) {
						Bitmap bundled = loadIconByType(targetContent.type);
						if (bundled == null)
							bundled = loadAppIcon(packageName, className);
						if (bundled != null) {
							database.saveAppIcon(packageName, className,
									(Bitmap) null);
							bmp = scaleBitmap(bundled, false);
						} else {
							if (bmp.getWidth() != deviceProfile.iconWidth
									|| bmp.getHeight() != deviceProfile.iconHeight) {
								bmp = null;
							}
						}
					}
					icon = bmp;
				}
			}
		}
		// The order is bundled icon by type, then bundled icon by package name, then the
		// activity's own icon.
		if (icon == null) {
			icon = loadIconByType(targetContent.type);
			if (icon == null) {
				ComponentName cn = targetContent.intent.getComponent();
				icon = loadAppIcon(cn.getPackageName(), cn.getClassName());
				if (icon == null) {
					icon = loadActivityIcon(cn, pm);
					// Only the activity-icon result is written to the cache, and only for items
					// with a nonnegative iconVersion.
					if (targetContent.iconVersion >= 0) {
						database.cacheAppIcon(packageName, className, icon,
								targetContent.iconVersion);
					}
				}
			}
		} else {
			// Cached icons still pass through scaleBitmap, so an unversioned entry of the wrong
			// size is scaled, not rejected.
			icon = scaleBitmap(icon, false);
		}
		if (targetContent.pending) {
			icon = BitmapUtils.toGrayscale(icon);
		}
		// When every source fails, the item keeps whatever icon it already had.
		if (icon != null) {
			targetContent.setIcon(icon);
		}
	}

	/**
	 * Acts only on items that have no icon yet. A folder reuses its cached icon only when its
	 * height still matches folderIconHeight; otherwise the folder rebuilds its icon. A shortcut
	 * takes the cached icon for its id, scaled to the icon size.
	 */
	public void ensureIcon(AppItem targetContent) {
		if (targetContent.getIcon() == null) {
			if (targetContent instanceof FolderItem) {
				FolderItem folder = (FolderItem) targetContent;
				Bitmap bitmap = database.getFolderIcon(folder.id);
				// Example: a folderIconHeight of 80 and a stored bitmap 64 high make the folder
				// rebuild its icon.
				if (bitmap == null || bitmap.getHeight() != deviceProfile.folderIconHeight) {
					folder.rebuildIcon();
				} else {
					folder.setIcon(bitmap);
				}
			} else if (targetContent instanceof ShortcutItem) {
				ShortcutItem shortcut = (ShortcutItem) targetContent;
				// The stored bitmap is recycled once a scaled copy replaces it.
				targetContent.setIcon(scaleBitmap(database.getShortcutIcon(shortcut.id), true));
			} else {
				applyIcon(targetContent, true);
			}
		}
	}

	/**
	 * Maps item type codes to bundled drawables, and type 3 to the drawn calendar. Unlisted codes
	 * return null, so callers move on to their other sources.
	 */
	public Bitmap loadIconByType(int type) {
		Bitmap result = null;
		switch (type) {
		case 1:
			result = loadResourceIcon(R.drawable.app__dialer);
			break;
		case 2:
			result = loadResourceIcon(R.drawable.app__text);
			break;
		case 3:
			result = createCalendarIcon(calendarFonts);
			break;
		case 4:
			result = loadResourceIcon(R.drawable.app__browser);
			break;
		case 5:
			result = loadResourceIcon(R.drawable.app__contacts);
			break;
		case 6:
			result = loadResourceIcon(R.drawable.icon2);
			break;
		case 7:
			result = loadResourceIcon(R.drawable.app__search);
			break;
		case 8:
			result = loadResourceIcon(R.drawable.app__settings);
			break;
		case 9:
			result = loadResourceIcon(R.drawable.app__gallery);
			break;
		case 10:
			result = loadResourceIcon(R.drawable.app__clock);
			break;
		case 11:
			result = loadResourceIcon(R.drawable.app__music);
			break;
		case 12:
			result = loadResourceIcon(R.drawable.app__camera);
			break;
		case 13:
			result = loadResourceIcon(R.drawable.app__videos);
			break;
		case 14:
			result = loadResourceIcon(R.drawable.app__stock);
			break;
		case 15:
			result = loadResourceIcon(R.drawable.app__weather);
			break;
		case 16:
			result = loadResourceIcon(R.drawable.app__mail);
			break;
		case 17:
			result = loadResourceIcon(R.drawable.app__calculator);
			break;
		case 18:
			result = loadResourceIcon(R.drawable.app__notes);
			break;
		case 19:
			result = loadResourceIcon(R.drawable.app__reminders);
			break;
		case 22:
			result = loadResourceIcon(R.drawable.app__gamecenter);
			break;
		case 23:
			result = loadResourceIcon(R.drawable.app__newsstand);
			break;
		default:
		}
		return result;
	}

	/**
	 * The canvas comes from a shared pool and must be released after drawing. The weekday is the
	 * default locale's full name, drawn 9dp and white with its baseline at 11dp. The day of the
	 * month is drawn 38dp and black at 50dp. Both are centered at half the icon width.
	 */
	public Bitmap createCalendarIcon(FontCache fontCache) {
		Bitmap icon = BitmapUtils.createBitmap(deviceProfile.iconWidth,
				deviceProfile.iconHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = ObjectPool.canvasPool.obtainWithBitmap(icon);
		Drawable img = appContext.getResources().getDrawable(
				R.drawable.app__calendar);
		img.setBounds(0, 0, icon.getWidth(), icon.getHeight());
		img.draw(canvas);
		Calendar cal = new GregorianCalendar();
		SimpleDateFormat simpledateformat = new SimpleDateFormat("EEEE",
				Locale.getDefault());
		String dayOfWeek = simpledateformat.format(cal.getTime());
		Paint paint = new Paint();
		// The custom font is used only for locales LocaleUtils accepts. Other locales use the
		// default typeface.
		if (LocaleUtils.supportsCustomFont(Locale.getDefault())) {
			paint.setTypeface(fontCache.getHnFont());
		} else {
			paint.setTypeface(Typeface.DEFAULT);
		}
		paint.setAntiAlias(true);
		paint.setTextSize(deviceProfile.dpToPx(9f));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setSubpixelText(true);
		paint.setColor(Color.WHITE);
		int x = deviceProfile.iconWidth / 2;
		canvas.drawText(dayOfWeek, x, deviceProfile.dpToPx(11f), paint);
		// reset clears the weekday styling so the day-of-month text starts from default paint
		// settings.
		paint.reset();
		paint.setTypeface(fontCache.getHnulFont());
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(deviceProfile.dpToPx(38f));
		paint.setSubpixelText(true);
		paint.setColor(Color.BLACK);
		String dayOfMonth = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
		canvas.drawText(dayOfMonth, x, deviceProfile.dpToPx(50f), paint);
		ObjectPool.canvasPool.release(canvas);
		return icon;
	}

	// Density bucket in which activity icons are requested, based on the
	// icon size relative to a 48dp baseline.
	@SuppressLint("InlinedApi")
	public int computeIconDensity() {
		float density = appContext.getResources().getDisplayMetrics().densityDpi;
		float widthScale = deviceProfile.iconWidth / 48f;
		float heightScale = deviceProfile.iconHeight / 48f;
		// Example: at densityDpi 320 with a 72-pixel icon, the scale is 1.5 and 1.5 × 320 × 1.5 =
		// 720, which gives 640 on API 18 or later. At densityDpi 160 with a 48-pixel icon, the
		// result is 240, which falls to the 240 bucket.
		int densityX = (int) Math.ceil(widthScale * density * 1.5f);
		int densityY = (int) Math.ceil(heightScale * density * 1.5f);
		int maxSize = Math.max(densityX, densityY);
		int iconSize = 120;
		// Buckets are tried from largest to smallest. Each of the three largest also requires the
		// listed API level, and anything below 160 ends at 120.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
				&& maxSize >= 640) {
			iconSize = 640;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
				&& maxSize >= 480) {
			iconSize = 480;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& maxSize >= 400) {
			iconSize = 400;
		} else {
			if (maxSize >= 320)
				iconSize = 320;
			else if (maxSize >= 240)
				iconSize = 240;
			else if (maxSize >= 160)
				iconSize = 160;
			else
				iconSize = 120;
		}
		return iconSize;
	}

	/** Takes the icon size again from the device profile, e.g. after an orientation change. */
	public void refresh() {
		iconDensity = computeIconDensity();
	}
}
