/*
 * Holds one item's data (title, intent, type and flags) and its drawing caches. These are the
 * icon, a cell bitmap tied to the renderer that made it, and a badge bitmap tied to the count
 * drawn in it. Setters that change what is drawn clear the matching cache, so the next draw builds
 * it again. Package and activity names are read from the intent's component, so items without one
 * answer null there.
 */
package com.peldarex.tabletios.items;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

import com.peldarex.tabletios.Application;
import com.peldarex.tabletios.BitmapUtils;
import com.peldarex.tabletios.DeviceProfile;
import com.peldarex.tabletios.IconLoader;
import com.peldarex.tabletios.ItemRenderer;
import com.peldarex.tabletios.ObjectPool;

/**
 * One launcher item: an app's launcher activity, or the base of folders, shortcuts and the
 * launcher's own settings item. The icon and the cell bitmap are dropped, never recycled: copyTo
 * shares the icon between items.
 */
public class AppItem {
	/**
	 * The title as stored; label holds what is drawn.
	 */
	public String title;
	/** The title as drawn: the raw title until prepareLabel ellipsizes it. */
	public CharSequence label;
	/**
	 * False until prepareLabel runs; while false, loadIcon copies the raw title into label, and
	 * refresh sets it back to false.
	 */
	public boolean labelPrepared;
	public Intent intent;
	/** Type id (AppTypeResolver), 0 for none. */
	public int type;
	/** Version code of the package, the version of a cached icon; -1 when unknown. */
	public int iconVersion = -1;
	/**
	 * Extra data for the item's type; it is not read here.
	 */
	public Object typeData;
	public boolean system;
	/**
	 * Together with system, this makes isRemovable false.
	 */
	public boolean fixed;
	/** Loaded from the database but not yet found among the installed activities; drawn gray. */
	public boolean pending;

	private Bitmap icon;
	/**
	 * The rendered cell, valid only for cachedRenderer, as getCachedBitmap checks.
	 */
	private Bitmap cachedBitmap;
	private ItemRenderer cachedRenderer;

	private int badgeCount;
	private boolean badgeFromProvider;
	private Bitmap badgeBitmap;
	/**
	 * The count badgeBitmap was drawn with; a different badgeCount makes getBadgeBitmap draw it
	 * again.
	 */
	private int badgeBitmapCount;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		// A cleared title gives the activity's own label back.
		if (title == null && getClassName() != null) {
			PackageManager pm = Application.appContext.getPackageManager();
			try {
				// If the activity is not found, the title stays null.
				title = pm.getActivityInfo(intent.getComponent(), 0).loadLabel(pm).toString();
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		this.title = title;
		// The cached cell and the prepared label are dropped so the new title is drawn.
		refresh();
	}

	/**
	 * Ellipsizes the title to the cell width.
	 */
	public void prepareLabel(Paint paint, DeviceProfile profile) {
		// A TextPaint copy of paint measures the text. A null title gives a null label but still
		// marks it prepared.
		label = title == null ? null : TextUtils.ellipsize(title, new TextPaint(paint),
				profile.cellWidth, TextUtils.TruncateAt.END);
		labelPrepared = true;
	}

	/**
	 * An intent that starts cls of this application.
	 */
	public void initIntent(Context context, Class cls, int flags) {
		intent = new Intent(context, cls);
		intent.setFlags(flags);
	}

	/**
	 * A launcher intent for the activity cls of package pkg.
	 */
	public void setComponent(String pkg, String cls) {
		intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(new ComponentName(pkg, cls));
		// The app starts in its own task, which is reset when it is brought back.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	}

	public boolean matchesComponent(String pkg, String cls) {
		// False when either argument is null or the intent has no component.
		return pkg != null && cls != null && pkg.equals(getPackageName()) && cls.equals(getClassName());
	}

	/**
	 * The package of the intent's component, or null without one.
	 */
	public String getPackageName() {
		ComponentName cn = intent == null ? null : intent.getComponent();
		return cn == null ? null : cn.getPackageName();
	}

	/**
	 * The activity of the intent's component, or null without one.
	 */
	public String getClassName() {
		ComponentName cn = intent == null ? null : intent.getComponent();
		return cn == null ? null : cn.getClassName();
	}

	public String getActivityName() {
		return getClassName();
	}

	public String getKey() {
		return getBadgeKey();
	}

	/** The package an icon is stored under. */
	public String getIconTarget() {
		return getPackageName();
	}

	/** The activity an icon is stored under. */
	public String getIconActivity() {
		return getClassName();
	}

	public boolean isEnabled() {
		return true;
	}

	/**
	 * System apps and fixed items cannot be uninstalled.
	 */
	public boolean isRemovable() {
		// A system app that is not fixed is still not removable.
		return !system && !fixed;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
		// The cell bitmap shows the old icon, so it is dropped.
		cachedBitmap = null;
	}

	/**
	 * Loads the icon if the item has none, and takes the title as label until it is prepared.
	 */
	public void loadIcon(IconLoader loader) {
		loader.ensureIcon(this);
		if (!labelPrepared) {
			label = title;
		}
	}

	public void releaseIcon() {
		icon = null;
		cachedBitmap = null;
	}

	/**
	 * Drops the icon, so the next loadIcon takes the new one.
	 */
	public void reload() {
		releaseIcon();
	}

	/**
	 * Drops the cell bitmap and the prepared label, so both are drawn again.
	 */
	public void refresh() {
		cachedBitmap = null;
		label = title;
		labelPrepared = false;
	}

	public void recycle() {
		releaseIcon();
		badgeBitmap = null;
	}

	public Bitmap getCachedBitmap(ItemRenderer renderer) {
		// A bitmap made by another renderer is not returned, so each renderer draws its own.
		return cachedRenderer == renderer ? cachedBitmap : null;
	}

	public void setCachedBitmap(Bitmap bitmap, ItemRenderer renderer) {
		cachedBitmap = bitmap;
		cachedRenderer = renderer;
	}

	public void drawIcon(ItemRenderer renderer, Canvas canvas, int x, int y, Paint paint) {
		if (icon != null) {
			canvas.drawBitmap(icon, x, y, paint);
		}
	}

	public int getBadgeCount() {
		return badgeCount;
	}

	public void setBadgeCount(int count) {
		badgeCount = count;
	}

	public boolean isBadgeFromProvider() {
		return badgeFromProvider;
	}

	public void setBadgeFromProvider(boolean fromProvider) {
		badgeFromProvider = fromProvider;
	}

	/**
	 * A count the app sent itself (badge-count broadcast), not one the status bar keeps.
	 */
	public boolean hasLocalBadge() {
		return isBadgeFromProvider();
	}

	public int getUnreadCount() {
		return getBadgeCount();
	}

	/**
	 * The "package/class" name the status bar keys its counts by.
	 */
	public String getBadgeKey() {
		// For example "p/p.Main"; without a component both halves are the string "null".
		return getPackageName() + "/" + getClassName();
	}

	/**
	 * A red rounded badge with the count in white, or null for no count. It is kept until the
	 * count changes.
	 */
	public Bitmap getBadgeBitmap(ObjectPool pool) {
		// A zero count draws no badge.
		if (badgeCount == 0) {
			return null;
		}
		if (badgeBitmap == null || badgeBitmapCount != badgeCount) {
			DeviceProfile profile = pool.getLayoutConfig();
			String text = Integer.toString(badgeCount);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setTextSize(profile.badgeHeight * 0.6f);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setTextAlign(Paint.Align.CENTER);
			int height = profile.badgeHeight;
			// Long counts stretch the pill: at height 30 with text 25 px wide, the width is
			// max(badgeWidth, 40).
			int width = Math.max(profile.badgeWidth, (int) paint.measureText(text) + height / 2);
			Bitmap bitmap = BitmapUtils.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			paint.setColor(Color.RED);
			canvas.drawRoundRect(new RectF(0, 0, width, height), height / 2f, height / 2f, paint);
			paint.setColor(Color.WHITE);
			// The baseline centres the text: ascent is negative, so (height - ascent - descent) /
			// 2 puts the middle of the glyphs at height / 2.
			canvas.drawText(text, width / 2f, (height - paint.ascent() - paint.descent()) / 2f, paint);
			badgeBitmap = bitmap;
			badgeBitmapCount = badgeCount;
		}
		return badgeBitmap;
	}

	/**
	 * Reads the package's version code, the version of its cached icon.
	 */
	public void loadInfo(PackageManager pm) {
		String pkg = getPackageName();
		if (pkg == null) {
			return;
		}
		try {
			// On NameNotFoundException the previous iconVersion is kept.
			iconVersion = pm.getPackageInfo(pkg, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	/**
	 * Copies every field of this item to item; the cell and badge bitmaps are made again there.
	 */
	public void copyTo(AppItem item) {
		item.title = title;
		item.label = label;
		item.labelPrepared = labelPrepared;
		// The Intent object itself is shared, not cloned, so a change to one item's intent shows
		// in the other's.
		item.intent = intent;
		item.type = type;
		item.iconVersion = iconVersion;
		item.typeData = typeData;
		item.system = system;
		item.fixed = fixed;
		item.pending = pending;
		item.icon = icon;
		item.badgeCount = badgeCount;
		item.badgeFromProvider = badgeFromProvider;
	}
}
