/*
 * Holds every pixel size the launcher lays out with, derived in recompute() from the display size
 * and density. Icon and label sizes scale against a reference screen turned to match the
 * orientation, while fixed margins use dp. The workspace gaps depend on the stretch preference,
 * and the folder panel is sized for a 3 x 3 grid and centred. The grid size is static, so every
 * profile shares it.
 */
package com.peldarex.tabletios;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import iandroid.compat.DisplayCompat;

/**
 * Screen metrics in pixels: icons, cells, the workspace grid, the dock, the open folder panel, the
 * folder preview and the badges. Sizes follow the display and the density, and scale with the
 * screen against a 768 x 1024 reference. recompute() runs again after an orientation change.
 */
public class DeviceProfile {
	/** Workspace grid size, shared by every page. */
	public static int gridColumns = 4;
	public static int gridRows = 4;
	public static int pageCapacity = 16;

	/** The dock holds up to dockSize items in one row; past the threshold the spacing shrinks. */
	public static final int dockSize = 6;
	public static final int dockColumnCount = 6;
	public static final int dockSpacingThreshold = 4;

	private Context context;
	private float density;

	public boolean portrait;
	public boolean wallpaperFromDrawable;
	public int frameHeight;
	public int statusBarTop;

	public int screenWidth;
	public int screenHeight;

	public int iconWidth;
	public int iconHeight;
	public int cellWidth;
	public int cellHeight;
	public int labelBaseline;
	public int iconSpacing;

	/** Top of the page content below the status bar, the top padding of every page. */
	public int contentTop;
	/** Workspace grid: left edge, top edge and the gaps between cells. */
	public int pageLeft;
	public int pageTop;
	public int pageColumnGap;
	public int pageRowGap;

	public int dockHeight;
	public int dockPaddingTop;
	public int dockIconTop;
	public int dropEdgeMargin;
	public int indicatorHeight;

	/** The open folder: its panel on screen and the 3 x 3 grid inside the panel's pages. */
	public int panelLeft;
	public int panelTop;
	public int panelWidth;
	public int panelHeight;
	public int panelContentTop;
	public int folderLeft;
	public int folderTop;
	public int folderWidth;
	public int folderHeight;
	public int gridLeft;
	public int gridTop;
	public int columnGap;
	public int rowGap;

	/** The folder icon and the small icons of its preview. */
	public int folderIconHeight;
	public int previewIconSize;
	public int previewLeft;
	public int previewTop;
	public int previewGap;

	public int badgeWidth;
	public int badgeHeight;
	public int badgeOffsetX;
	public int badgeOffsetY;
	public int badgeTouchPadding;

	public DeviceProfile(Context context, int columns, int rows) {
		this.context = context.getApplicationContext();
		// Each new profile overwrites the shared static grid size for all code that reads it.
		gridColumns = columns;
		gridRows = rows;
		pageCapacity = columns * rows;
		recompute();
	}

	/**
	 * Reads the display again and derives every size from it.
	 */
	public void recompute() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		density = dm.density;
		Point size = new Point(dm.widthPixels, dm.heightPixels);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (wm != null) {
			DisplayCompat.getSize(wm.getDefaultDisplay(), size);
		}
		screenWidth = size.x;
		screenHeight = size.y;
		// A square screen counts as landscape.
		portrait = screenHeight > screenWidth;

		// Example: portrait 1536 x 2048 gives scaleX(72) = 72 * 1536 / 768 = 144 and scaleY(72) =
		// 144, so 144-pixel icons; taking the smaller keeps icons fitting both axes.
		iconWidth = iconHeight = Math.round(Math.min(scaleX(72), scaleY(72)));
		iconSpacing = Math.round(scaleX(portrait ? 40 : 56));
		labelBaseline = iconHeight + Math.round(Math.min(scaleX(20), scaleY(20)));
		cellHeight = labelBaseline + Math.round(Math.min(scaleX(8), scaleY(8)));
		cellWidth = iconWidth + iconSpacing;

		contentTop = statusBarTop + dpToPx(20);
		indicatorHeight = dpToPx(20);
		dockPaddingTop = dpToPx(8);
		dockIconTop = Math.round(scaleY(12));
		// Room for the icon and its label, which the dock draws like a page.
		dockHeight = cellHeight + dockIconTop * 2;
		dropEdgeMargin = iconSpacing / 2;

		int pageHeight = screenHeight - contentTop - indicatorHeight - dockHeight - dockPaddingTop;
		// Stretched, the gaps share out the whole page; otherwise they stay near the icon spacing
		// and the grid sits in the middle.
		boolean stretch = new AppPreferences(context).isStretchEnabled();
		// Example, 768 wide, 4 columns, 72-pixel icons: (768 - 288) / 5 = 96. Without stretch the
		// gap is min(96, 40) = 40 and pageLeft is (768 - 288 - 120) / 2 = 180.
		int stretchedColumnGap = (screenWidth - gridColumns * iconWidth) / (gridColumns + 1);
		// Math.max(1, ...) avoids dividing by zero rows, and a negative result is cut to 0.
		int stretchedRowGap = Math.max(0, (pageHeight - gridRows * cellHeight) / Math.max(1, gridRows));
		pageColumnGap = stretch ? stretchedColumnGap : Math.min(stretchedColumnGap, iconSpacing);
		pageRowGap = stretch ? stretchedRowGap : Math.min(stretchedRowGap, dpToPx(12));
		pageLeft = (screenWidth - gridColumns * iconWidth - (gridColumns - 1) * pageColumnGap) / 2;
		pageTop = Math.max(0, (pageHeight - gridRows * cellHeight - (gridRows - 1) * pageRowGap) / 2);

		columnGap = iconSpacing;
		rowGap = dpToPx(8);
		gridLeft = iconSpacing;
		gridTop = dpToPx(12);
		panelContentTop = dpToPx(44);
		// Three icons and two gaps, plus gridLeft on each side. Example: 72-pixel icons and
		// 40-pixel spacing give 80 + 216 + 80 = 376, so panelLeft is (768 - 376) / 2 = 196.
		panelWidth = folderWidth = gridLeft * 2 + iconWidth * 3 + columnGap * 2;
		panelHeight = folderHeight = panelContentTop + gridTop * 2 + cellHeight * 3 + rowGap * 2
				+ indicatorHeight;
		panelLeft = folderLeft = (screenWidth - panelWidth) / 2;
		folderTop = Math.max(0, (pageHeight - panelHeight) / 2);
		// folderTop is measured within the page area; adding contentTop makes panelTop a screen
		// position.
		panelTop = contentTop + folderTop;

		folderIconHeight = iconHeight;
		previewGap = Math.max(1, iconWidth / 24);
		// Three preview icons and four gaps fit across one icon: 72 pixels give a gap of 3 and
		// icons of (72 - 12) / 3 = 20.
		previewIconSize = (iconWidth - previewGap * 4) / 3;
		previewLeft = previewGap;
		previewTop = previewGap;

		badgeWidth = badgeHeight = dpToPx(26);
		badgeOffsetX = badgeOffsetY = badgeWidth / 3;
		badgeTouchPadding = dpToPx(6);
	}

	public int dpToPx(float dp) {
		// Example: density 2 turns 20 dp into 40 pixels.
		return Math.round(dp * density);
	}

	public int toPixels(int dp) {
		return dpToPx(dp);
	}

	/** A size on the 768 x 1024 reference screen, scaled to this screen's width. */
	public float scaleX(float value) {
		// The reference width is 768 in portrait and 1024 in landscape, so the ratio follows the
		// turned screen.
		return value * screenWidth / (portrait ? 768f : 1024f);
	}

	/** A size on the 768 x 1024 reference screen, scaled to this screen's height. */
	public float scaleY(float value) {
		return value * screenHeight / (portrait ? 1024f : 768f);
	}

	/** Dock spacing for more than dockSpacingThreshold icons, so that count icons still fit. */
	public int getIconSpacing(int count) {
		int free = screenWidth - count * iconWidth - dropEdgeMargin * 2;
		// Example: 768 wide, 6 icons of 72, dropEdgeMargin 20: free = 768 - 432 - 40 = 296 and 296
		// / 5 = 59, capped at iconSpacing 40. With 8 icons, 152 / 7 = 21.
		return Math.max(0, Math.min(iconSpacing, free / Math.max(1, count - 1)));
	}

	/** Moves an icon's top-left corner to the top-left corner of its cell. */
	public void iconToCellPosition(Point point) {
		// Only x moves: a cell is wider than its icon, but both share the top edge.
		point.x -= (cellWidth - iconWidth) / 2;
	}

	/** Moves a cell's top-left corner to the top-left corner of its icon. */
	public void cellToIconPosition(Point point) {
		point.x += (cellWidth - iconWidth) / 2;
	}
}
