/*
 * Ties the launcher activity, reached as both LauncherActivity and LauncherHost, to its helpers.
 * It renders the page wallpaper, derives a dominant color that picks light or dark text, draws the
 * folder and dock backgrounds, and drives edit mode, item drops and app launches. The dock counts
 * as page 0 and workspace pages as 1..N, so getPageCount, getPage, forEachItem, placeItemAt and
 * setThemeMode all span both. initHelpers must run after construction and before edit mode or
 * drops, because jiggle, pageLayout and folderLayout start out null. The wallpaper fields,
 * dominantColor and dockBitmapCache are shared by the wallpaper, theme and dock methods, and every
 * status bar call is skipped while remoteStatusBar is null.
 */
package com.peldarex.tabletios;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.iophpe.launchios.R;
import com.peldarex.tabletios.apptypes.AppTypeOption;
import com.peldarex.tabletios.drag.DragController;
import com.peldarex.tabletios.effects.DrawState;
import com.peldarex.tabletios.drag.ItemCallback;
import com.peldarex.tabletios.items.AppItem;
import com.peldarex.tabletios.items.FolderItem;
import com.peldarex.tabletios.paging.GridPageLayout;
import com.peldarex.tabletios.paging.PageMetrics;
import com.peldarex.tabletios.paging.PageSlots;
import com.peldarex.tabletios.paging.PageView;
import com.peldarex.tabletios.wallpaper.BitmapWallpaperDrawable;
import com.peldarex.tabletios.wallpaper.LiveWallpaperDrawable;

import iandroid.compat.DisplayCompat;
import iandroid.graphics.GraphicUtils;
import iandroid.statusbar.RemoteStatusBar;

import drawable.util.DrawableDrawer;
import static graphics.pool.ObjectPool.canvasPool;
import static graphics.pool.ObjectPool.paintPool;
import static graphics.pool.ObjectPool.pointPool;
import static graphics.pool.ObjectPool.rectFPool;
import static graphics.pool.ObjectPool.rectPool;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class HomeScreenController implements PageContainer {
  /**
   * Application context from the constructor; receivers, service binding and system managers go
   * through it.
   */
  Context appContext;
  /**
   * Holds the same object as workspace; the constructor assigns both from one argument.
   */
  LauncherActivity activity;
  LauncherHost workspace;

  private WallpaperManager wallpaperManager;
  AppDatabase database;
  private FontCache fontCache;
  private IconLoader iconLoader;

  AppPreferences settings;
  /**
   * Sized from the grid columns and rows stored in settings at the time the controller is built.
   */
  DeviceProfile layoutConfig;
  /**
   * Null until initHelpers runs.
   */
  private PageMetrics pageLayout;
  private GridPageLayout folderLayout;

  /**
   * Page-sized RGB_565 render of a static wallpaper; null when a live wallpaper is set or the
   * render failed.
   */
  private Bitmap wallpaperBitmap;
  /**
   * Drawable handed to the workspace as its background: a BitmapWallpaperDrawable over
   * wallpaperBitmap, a LiveWallpaperDrawable, or null.
   */
  private Drawable wallpaperDrawable;

  /**
   * Cached dock background; null makes getDockBitmap build it again on its next call.
   */
  private Bitmap dockBitmapCache;
  /**
   * Soft reference to the panel-sized folder background, reused by captureFolderBackground while
   * its size still matches; the collector may clear it under memory pressure.
   */
  private SoftReference cachedBitmap;
  /**
   * Bound to the thread that builds the controller; item placement animations are posted to it.
   */
  private Handler handler = new Handler();

  private ObjectPool objectPool;
  AppTypeResolver typeResolver;
  private ItemRenderer primaryRenderer;
  private ItemRenderer secondaryRenderer;
  /**
   * Edit-mode animation state, created in initHelpers and started by enterEditMode.
   */
  private DrawState jiggle;

  private boolean editing = false;
  /**
   * Set by launchItem just before it starts an activity, and cleared only by resetLaunchFlags.
   */
  private boolean appLaunched = false;
  private boolean launchedFromDock = false;

  /**
   * Component of the current live wallpaper, or null for a static image; many wallpaper and theme
   * branches test this field.
   */
  ComponentName wallpaperComponent;
  /**
   * ARGB color taken from the wallpaper or its thumbnail; it picks the auto theme and fills the
   * dock and folder backgrounds when no static bitmap exists.
   */
  private int dominantColor;
  /**
   * 0 is the mode chosen for the "white" font setting and 1 the one chosen for "black".
   */
  int themeMode = 0;

  RemoteStatusBar remoteStatusBar;
  /**
   * Id returned by registerClient, passed back to unregisterClient.
   */
  private int statusBarClientId = 0;
  /**
   * Id returned by registerPanel, passed back to releasePanel and reset to 0 after a successful
   * release.
   */
  private int statusBarPanelId = 0;
  /**
   * Each listener and receiver below is given this controller at construction.
   */
  private final BroadcastReceiver wallpaperReceiver = new ReloadReceiver(this);
  private SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new FontColorListener(this);
  private ServiceConnection statusBarConnection = new HostServiceConnection(this);
  private BroadcastReceiver statusBarReceiver = new ScreenStateReceiver(this);

  /**
   * The order of these steps matters: settings must exist before layoutConfig reads the grid size
   * from it, and iconLoader needs layoutConfig, fontCache and database already built.
   */
  public HomeScreenController(Context context, LauncherActivity activity) {
    appContext = context.getApplicationContext();
    settings = new AppPreferences(context);
    layoutConfig = new DeviceProfile(context, settings.getGridColumns(), settings.getGridRows());

    this.workspace = activity;
    this.activity = activity;
    wallpaperManager = WallpaperManager.getInstance(context);
    database = AppDatabase.getInstance(context);
    fontCache = new FontCache(context);
    iconLoader = new IconLoader(context, layoutConfig, fontCache, database);
    objectPool = new ObjectPool(context, this);
    typeResolver = new AppTypeResolver(context);
    primaryRenderer = new ItemRenderer(this);
    // Only the primary renderer follows the application's scaled mode; the secondary one is left
    // at its default.
    if (Application.scaledMode) {
      primaryRenderer.setScaledMode(true);
    }
    secondaryRenderer = new ItemRenderer(this);

    // Registered last, so the listener can only fire once the renderers it may touch exist.
    settings.registerChangeListener(prefsListener);
  }

  public AppPreferences getSettings() {
    return settings;
  }

  public AppDatabase getDatabase() {
    return database;
  }

  public IconLoader getIconLoader() {
    return iconLoader;
  }

  @SuppressLint("NewApi")
  public void updateWallpaper() {
    try {
      // Both points belong to objectPool and are filled in place: realScreenSize sets the bitmap
      // height and screenSize the aspect ratio used for cropping.
      Display display = activity.getWindowManager().getDefaultDisplay();
      Point screenSize = objectPool.screenSize;
      Point vscreenSize = objectPool.realScreenSize;
      DisplayCompat.getRealSize(display, vscreenSize);
      DisplayCompat.getSize(display, screenSize);

      // For a live wallpaper no bitmap is drawn; the dominant color comes from the wallpaper's
      // thumbnail instead.
      if (wallpaperComponent != null) {
        wallpaperBitmap = null;
        wallpaperDrawable = new LiveWallpaperDrawable();
        if (wallpaperComponent != null) loadWallpaperThumbnail();
        return;
      }

      // The old background is dropped before rendering, so the workspace never keeps showing a
      // stale one.
      wallpaperDrawable = null;
      workspace.setWallpaper(null);
      wallpaperBitmap = null;

      int pageWidth = workspace.getPageWidth();
      Drawable wb = BitmapUtils.getWallpaper(appContext);
      wb.setDither(true);
      int dwidth = wb.getIntrinsicWidth();
      // Crops the image to the page's aspect ratio. Example: a 1440x1280 image, an 800-wide page
      // and a 1280-tall screen give dheight 2304, which is too tall, so dheight becomes 1280 and
      // dwidth becomes 800.
      int dheight = Math.round(dwidth * ((float) screenSize.y / pageWidth));

      if (dheight > wb.getIntrinsicHeight()) {
        dheight = wb.getIntrinsicHeight();
        dwidth = Math.round(dheight * ((float) pageWidth / screenSize.y));
      }

      Bitmap bitmap = BitmapUtils.createBitmap(pageWidth, vscreenSize.y,
          Bitmap.Config.RGB_565);
      // Centers the crop: with the example above, dx = (1440 - 800) / 2 = 320 and dy = 0.
      int dx = (dwidth < wb.getIntrinsicWidth()) ? (wb.getIntrinsicWidth() - dwidth) / 2
          : 0;
      int dy = (dheight < wb.getIntrinsicHeight()) ? (wb.getIntrinsicHeight() - dheight) / 2
          : 0;
      // Scales the drawable so the cropped region fills the page. In the example the scale is
      // 800/800 = 1, so fillx = 1120 and filly = 1280, and the bounds (-320, 0, 1120, 1280) show
      // the middle 800 columns.
      int fillx = Math.round((float) pageWidth / dwidth
          * (wb.getIntrinsicWidth() - dx));
      float visibleHeight = wb.getIntrinsicHeight() - dy;
      int filly = Math.round((float) screenSize.y / dheight * visibleHeight);
      wb.setBounds(-Math.round((float) pageWidth / dwidth * dx),
          -Math.round((float) screenSize.y / dheight * dy), fillx, filly);
      Canvas c = new Canvas(bitmap);
      wb.draw(c);
      wallpaperBitmap = bitmap;
      wallpaperDrawable = new BitmapWallpaperDrawable(wallpaperBitmap);
    } finally {
      dockBitmapCache = null;
      workspace.getDockBar().invalidate();
      if (wallpaperBitmap != null) {
        // Only a static bitmap resets the color here; for a live wallpaper loadWallpaperThumbnail
        // has already set it.
        dominantColor = GraphicUtils.getDominantColor(wallpaperBitmap, true, 0);
      }
      applyAutoTheme();
      workspace.setWallpaper(wallpaperDrawable);
    }
  }

  /**
   * Sets dominantColor for a live wallpaper from its thumbnail, passed through
   * GraphicUtils.adjustColor; if the thumbnail cannot be turned into a bitmap, a fixed color is
   * used.
   */
  private void loadWallpaperThumbnail() {
    WallpaperManager wm = WallpaperManager.getInstance(appContext);
    WallpaperInfo wi = wm.getWallpaperInfo();
    PackageManager pm = appContext.getPackageManager();
    Drawable wd = wi.loadThumbnail(pm);
    Bitmap thumb = BitmapUtils.drawableToBitmap(wd);
    if (thumb != null) {
      int color = GraphicUtils.getDominantColor(thumb, true, 0);
      dominantColor = GraphicUtils.adjustColor(color);
    } else {
      dominantColor = 0xC0C0C0C0;
    }
  }

  /**
   * Picks the text theme from the brightness (HSV value, 0 to 1) of a color. Example: 0xFFD0D0D0
   * has value 208/255 ≈ 0.816, which gives mode 1; 0xFFC0C0C0 has value ≈ 0.753, which gives mode
   * 0.
   */
  private void applyColorTheme(int color) {
    float[] hsv = new float[3];
    Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv);

    // bright backgrounds get the dark theme
    setThemeMode(hsv[2] >= 0.81 ? 1 : 0);
  }

  /**
   * Returns the panel-sized folder background, a rounded rectangle. Callers get the same cached
   * bitmap on every call, so each call overwrites what the previous caller received.
   */
  public Bitmap captureFolderBackground(Rect wbounds) {
    Bitmap bitmapx = cachedBitmap == null ? null : (Bitmap) cachedBitmap
        .get();
    if (bitmapx == null || bitmapx.getWidth() != layoutConfig.panelWidth
        || bitmapx.getHeight() != layoutConfig.panelHeight) {
      // A cached bitmap of the wrong size is recycled before a new one replaces it.
      if (bitmapx != null) bitmapx.recycle();
      bitmapx = BitmapUtils.createBitmap(layoutConfig.panelWidth,
          layoutConfig.panelHeight, Bitmap.Config.ARGB_8888);
      cachedBitmap = new SoftReference(bitmapx);
    }

    // Corner radii are a fixed fraction of the panel size; a 760-pixel-wide panel gets a
    // horizontal radius of 90.
    float w = layoutConfig.panelWidth * 0.118421055f;
    float h = layoutConfig.panelHeight * 0.118421055f;

    Canvas cnv;
    // With no static bitmap and no drawable-based wallpaper, such as with a live wallpaper, a flat
    // rounded fill is drawn instead of a blur.
    if (wallpaperBitmap == null && !layoutConfig.wallpaperFromDrawable) {
      cnv = canvasPool.obtainWithBitmap(bitmapx);
      Paint BG = paintPool.obtainWithFlags(Paint.ANTI_ALIAS_FLAG);
      // Keeps the RGB of dominantColor and forces alpha 0xF0.
      BG.setColor(0xF0000000 | (dominantColor & 0xFFFFFF));
      RectF rect = rectFPool.obtainWithBounds(0, 0, bitmapx.getWidth(), bitmapx.getHeight());
      cnv.drawRoundRect(rect, w, h, BG);
      // A translucent tint is laid over the fill; the blurred branch adds the same tint at its
      // end.
      BG.setColor(0x50B6C1B6);
      cnv.drawRoundRect(rect, w, h, BG);
      rectFPool.release(rect);
      paintPool.release(BG);
      canvasPool.release(cnv);
    } else {
      // Blurred branch: the wallpaper region behind the panel is copied small, blurred, scaled
      // back up and masked to rounded corners.
      Paint BG = paintPool.obtainWithFlags(Paint.FILTER_BITMAP_FLAG);
      Rect rs = (Rect) rectPool.acquire();
      Rect rd = (Rect) rectPool.acquire();

      // In scaled mode the source rect is offset by wbounds and every panel coordinate is scaled
      // by 0.8. Example: panelLeft 100 and wbounds.left 20 give rs.left = 20 + 80 = 100.
      if (Application.scaledMode && wallpaperBitmap != null && wbounds != null) {
        rs.left = wbounds.left
            + (int) (layoutConfig.panelLeft * 0.8f);
        rs.top = wbounds.top
            + (int) ((activity.getTopInset() + layoutConfig.panelTop) * 0.8f);
        rs.right = rs.left + (int) (layoutConfig.panelWidth * 0.8f);
        rs.bottom = rs.top + (int) (layoutConfig.panelHeight * 0.8f);
      } else {
        rs.left = layoutConfig.panelLeft;
        rs.top = activity.getTopInset()
            + layoutConfig.panelTop;
        rs.right = rs.left + layoutConfig.panelWidth;
        rs.bottom = rs.top + layoutConfig.panelHeight;
      }

      // the background is blurred at a fifth of its size
      Bitmap bw = BitmapUtils.createBitmap((int) (rs.width() * 0.2f), (int) (rs.height() * 0.2f), Bitmap.Config.RGB_565);
      cnv = canvasPool.obtainWithBitmap(bw);
      rd.set(0, 0, bw.getWidth(), bw.getHeight());

      // A static bitmap is copied directly. Otherwise the drawable is drawn scaled only if it
      // reports a positive size, and the small bitmap is left blank when it does not.
      if (wallpaperBitmap != null) {
        cnv.drawBitmap(wallpaperBitmap, rs, rd, null);
      } else {
        Drawable drawable = wallpaperDrawable;
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
          DrawableDrawer.drawScaled(drawable, rs, cnv, rd);
        }
      }

      BitmapUtils.applyEffect(bw, null, 255, 6);
      // The pooled canvas is pointed at the panel bitmap, so the following draws replace its old
      // content.
      cnv.setBitmap(bitmapx);

      Paint NB = paintPool.obtainWithFlags(Paint.ANTI_ALIAS_FLAG);
      NB.setColor(Color.BLACK);
      RectF rect = rectFPool.obtainWithBounds(0, 0, bitmapx.getWidth(), bitmapx.getHeight());
      // The opaque black rounded rectangle is a mask. With SRC_IN, the draw at the next steps
      // keeps blurred pixels only inside it, which gives the background its rounded, antialiased
      // corners.
      cnv.drawRoundRect(rect, w, h, NB);

      BG.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
      BG.setDither(true);
      rd.set(0, 0, bitmapx.getWidth(), bitmapx.getHeight());
      // Draws the fifth-size blur stretched back to full panel size, smoothed by the bitmap filter
      // flag; it can be recycled right after.
      cnv.drawBitmap(bw, null, rd, BG);
      bw.recycle();
      paintPool.release(BG);

      NB.setColor(0x50B6C1B6);
      cnv.drawRoundRect(rect, w, h, NB);
      paintPool.release(NB);
      rectFPool.release(rect);
      // Every object taken from the pools is returned before the bitmap is handed out.
      rectPool.release(rd);
      rectPool.release(rs);
      canvasPool.release(cnv);
    }
    return bitmapx;
  }

  /**
   * Checks for a wallpaper change first, because that check may clear wallpaperDrawable; a full
   * re-render only happens when the drawable is null.
   */
  public void refreshWallpaper() {
    checkWallpaperChanged();
    if (wallpaperDrawable == null) updateWallpaper();
  }

  public void clearWallpaperDrawable() {
    // A black placeholder covers the static-image case; with a live or drawable-based wallpaper
    // the workspace background is set to null.
    Drawable wallpaper = wallpaperComponent == null && !layoutConfig.wallpaperFromDrawable ? new ColorDrawable(Color.BLACK) : null;
    workspace.setWallpaper(wallpaper);
    wallpaperBitmap = null;
    wallpaperDrawable = null;
  }

  public DeviceProfile getLayoutConfig() {
    return layoutConfig;
  }

  public Bitmap getWallpaperBitmap() {
    return wallpaperBitmap;
  }

  public Drawable getWallpaperDrawable() {
    return wallpaperDrawable;
  }

  /**
   * Drops the cached dock background and asks the dock to redraw, so it rebuilds from the current
   * wallpaper.
   */
  private void invalidateDockBitmap() {
    dockBitmapCache = null;
    workspace.getDockBar().invalidate();
  }

  /**
   * Compares the system's live wallpaper with wallpaperComponent and clears whatever depends on
   * it.
   */
  public void checkWallpaperChanged() {
    WallpaperInfo wi = wallpaperManager.getWallpaperInfo();

    if (wi != null) {
      // A switch from an image to a live wallpaper records the component and drops the drawable,
      // so the next refreshWallpaper takes the live-wallpaper path.
      if (wallpaperComponent == null) {
        wallpaperComponent = wi.getComponent();
        wallpaperDrawable = null;
        workspace.setWallpaper(null);
        invalidateDockBitmap();
      } else {
        // A different live wallpaper only needs a new dock background and a new thumbnail color;
        // the LiveWallpaperDrawable is kept.
        if (!wallpaperComponent.equals(wi.getComponent())) {
          invalidateDockBitmap();
          loadWallpaperThumbnail();
        }
      }
    } else if (wallpaperComponent != null) {
      // Back to a static image: the live wallpaper is forgotten and the cached drawable cleared,
      // so the next refreshWallpaper draws the image.
      wallpaperComponent = null;
      wallpaperDrawable = null;
      invalidateDockBitmap();
    }
  }

  public void hideKeyboard(View v) {
    // Goes through the application context; the view only supplies the window token.
    InputMethodManager imm = (InputMethodManager) appContext
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
  }

  public void showKeyboard(View v) {
    InputMethodManager imm = (InputMethodManager) appContext
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.showSoftInput(v, 0);
  }

  /**
   * True when the page is the current page, or while scrolling, when it is the page after it.
   * Example: pageWidth 800 and scrollX 1200 leave remainder 400, so page current + 1 counts as
   * visible too; at scrollX 1600 only the current page does.
   */
  public boolean isPageVisible(PageView page) {
    int current = workspace.getCurrentPageIndex();
    PageSlots pagex = workspace.getPageAt(current);
    if (pagex == null || pagex != page) {
      // while scrolling, the following page is partly visible too
      if (workspace.getScrollX() % workspace.getPageWidth() > 0) {
        pagex = workspace.getPageAt(current + 1);
        if (pagex != null && pagex == page) return true;
      }
      return false;
    }
    return true;
  }

  public void registerReceivers() {
    // The wallpaper receiver listens for system wallpaper changes, and the status bar receiver for
    // a custom broadcast that is registered through LauncherActivity.registerExported.
    IntentFilter ff = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    appContext.registerReceiver(wallpaperReceiver, ff);
    IntentFilter f = new IntentFilter("iandroid.intent.action.STATUS_BAR_LAUNCHED");
    LauncherActivity.registerExported(appContext, statusBarReceiver, f);
  }

  public void unregisterReceivers() {
    // Both unregisters share one try block, and any exception is ignored, such as the one thrown
    // for a receiver that was never registered.
    try {
      appContext.unregisterReceiver(wallpaperReceiver);
      appContext.unregisterReceiver(statusBarReceiver);
    } catch (Exception e) {
    }
  }

  /**
   * Requires initHelpers() to have run, since jiggle is created there. An extra page is
   * added as a drop target, and finishEditMode compacts away any page still empty.
   */
  public void enterEditMode() {
    editing = true;
    // This is the extra page described above.
    workspace.addPage();
    DockBar dockBar = workspace.getDockBar();
    dockBar.startEditing();

    // Dock folders are always prepared as visible.
    for (int i = 0; i < dockBar.getCount(); i++) {
      AppItem item = dockBar.getItem(i);
      if (item != null && item instanceof FolderItem) updateFolderState((FolderItem) item,
          true);
    }

    int count = workspace.getPageCount();
    // Workspace pages are numbered from 1. Folders on visible pages are marked visible.
    for (int n = 1; n <= count; n++) {
      PageSlots page = workspace.getPageAt(n);
      if (page == null) continue;
      page.startEditing();
      // Visibility is checked for each page after editing starts, so folders on pages that are off
      // screen are prepared with flag 1.
      boolean visible = workspace.isPageVisible(n);

      for (int i = 0; i < page.getCount(); i++) {
        AppItem item = page.getItem(i);
        if (item != null && item instanceof FolderItem) updateFolderState((FolderItem) item,
            visible);
      }
    }
    workspace.refreshPages();

    // In view mode 5 the folder controller enters editing as well, and its page control and
    // overlay are shown.
    if (workspace.getViewMode() == 5) {
      ConfigProvider folderController = workspace.getFolderController();
      folderController.startEditing();
      folderController.getControlView().setVisibility(View.VISIBLE);
      workspace.refreshOverlay();
      workspace.setOverlayVisible(true);
    }

    // Starts the jiggle at the current animation time; a null jiggle here means initHelpers has
    // not run.
    jiggle.start(AnimationUtils.currentAnimationTimeMillis());
  }

  public void leaveEditMode() {
    finishEditMode(false);
  }

  /**
   * Leaves edit mode. mirror is passed on unchanged to stopEditing of the folder controller, the
   * dock and each page.
   */
  public void finishEditMode(boolean mirror) {
    editing = false;

    // Empty pages are compacted first, so the loop further down walks the page numbers as they
    // stand after removal.
    compactPages();
    workspace.refreshIndicator(true);
    workspace.setPagingEnabled(true);

    // A drag still in progress is dropped at once, without animation, so the dragged item ends up
    // on a page.
    if (workspace.getDragLayer().isDragging()) {
      dropIntoCurrentPage(false, null);
    }

    if (workspace.getViewMode() == 5) {
      ConfigProvider folderController = workspace.getFolderController();
      folderController.stopEditing(mirror);
      folderController.compactPages();
      folderController.refreshPages();
      // A folder that fits on one page has no need for its page control.
      if (folderController.getPageCount() == 1)
        folderController.getControlView().setVisibility(View.GONE);

      folderController.updateLayout();
      // The folder keeps the title typed while editing; an empty title is handled inside
      // renameItem.
      renameItem(folderController.getFolder(), workspace.getEditedTitle());
      workspace.refreshOverlay();
      workspace.setOverlayVisible(false);
    } else {
      getCurrentPage().applyLayout();
      workspace.refreshPages();
    }

    DockBar dockBar = workspace.getDockBar();
    dockBar.stopEditing(mirror);

    for (int i = 0; i < dockBar.getCount(); i++) {
      AppItem item = dockBar.getItem(i);
      if (item != null && item instanceof FolderItem) {
        // Dock folders get the enabled state, workspace folders one that depends on their page's
        // visibility.
        setFolderState((FolderItem) item, true);
      }
    }

    for (int n = 1; n <= workspace.getPageCount(); n++) {
      PageSlots page = workspace.getPageAt(n);
      if (page == null) continue;
      page.stopEditing(mirror);
      boolean visible = workspace.isPageVisible(n);

      for (int i = 0; i < page.getCount(); i++) {
        AppItem item = page.getItem(i);
        if (item != null && item instanceof FolderItem) {
          setFolderState((FolderItem) item, visible);
        }
      }
    }

    workspace.getDockBar().applyLayout();
    workspace.onEditModeFinished();
  }

  /**
   * Sets state 0 with flags (enable ? 0 : 1) | 2, so true gives flags 2 and false gives flags 3.
   */
  private void setFolderState(FolderItem folder, boolean enable) {
    folder.setState(0, (enable ? 0 : 1) | 2);
  }

  /**
   * Keeps the folder's current state and sets only the visibility flag, 0 when visible and 1
   * otherwise, after prepareEdit.
   */
  private void updateFolderState(FolderItem folder, boolean visible) {
    folder.prepareEdit();
    folder.setState(folder.getState(), visible ? 0 : 1);
  }

  public boolean isEditing() {
    return editing;
  }

  /**
   * Returns null for a negative current index, so callers must handle having no page.
   */
  private PageSlots getCurrentPage() {
    int current = workspace.getCurrentPageIndex();
    return current < 0 ? null : workspace.getPageAt(current);
  }

  /**
   * Places the dragged item on the current workspace page, animated to its cell when animate is
   * set. If drops are locked, no page is current or the page is full, it goes to the first page
   * with room instead and action runs at once.
   */
  private void dropIntoWorkspace(boolean animate, Runnable action) {
    DragController dragController = workspace.getDragLayer();
    PageSlots page = this.getCurrentPage();
    if (!workspace.isDropLocked() && page != null) {
      // Reuses a slot that already holds null before it tries to grow the page.
      int dIndex = page.getIndexNull();
      // On a full page with no null slot, dIndex stays negative and the item falls through to
      // addItemAtEnd.
      if (dIndex < 0 && page.getCount() < DeviceProfile.pageCapacity) {
        dIndex = page.getCount();
        page.addItem(null);
      }

      if (dIndex >= 0) {
        ItemCallback callback = new AddItemCallback(this, page, action);

        if (animate) {
          Point dp = new Point();
          // Target cell on screen for the animation; the callback fills the slot once the item
          // arrives there.
          this.pageLayout.getItemPosition(dIndex, 0, dp);
          // Posted to the handler, so the animation starts on a later loop pass rather than inside
          // this call.
          handler.post(new ItemPlacementTask(this, dragController, dp, callback));
          return;
        }
        callback.onItemReady(dragController.getDropItem());
        return;
      }
    }

    // Fallback path: the item goes to the first page with room, or to a new page, and action runs
    // at once, before any layout.
    addItemAtEnd(dragController.getDropItem());
    if (action != null) action.run();
  }

  /**
   * Folder version of dropIntoWorkspace: the target is the open folder's active page, with
   * capacity taken from folderLayout.
   */
  private void dropIntoFolder(boolean animate, Runnable action) {
    DragController dragController = workspace.getDragLayer();
    ConfigProvider folderController = workspace.getFolderController();
    if (!folderController.isDropLocked()) {
      PageSlots page = folderController.getActivePage();
      int dIndex = page.getIndexNull();
      if (dIndex < 0 && page.getCount() < this.folderLayout.getCapacity()) {
        dIndex = page.getCount();
        page.addItem(null);
      }

      if (dIndex >= 0) {
        ItemCallback callback = new AddItemCallback(this, page, action);

        if (animate) {
          Point dp = (Point) pointPool.acquire();
          this.folderLayout.getItemPosition(dIndex, 0, dp);
          // Converts folder grid coordinates to screen coordinates. Example: grid position (40,
          // 60), panelLeft 100, panelTop 200 and panelContentTop 30 give (140, 290).
          dp.x += layoutConfig.panelLeft;
          dp.y += layoutConfig.panelContentTop
              + layoutConfig.panelTop;
          handler.post(new PooledItemPlacementTask(this, dragController, dp, callback));
          return;
        }
        callback.onItemReady(dragController.getDropItem());
        return;
      }
    }

    // If drops are locked or the page is full, the folder controller places the item itself; the
    // index -1 is passed through to dropItem.
    folderController.dropItem(-1, dragController.getDropItem());
    if (action != null) action.run();
  }

  /**
   * Routes the dragged item into the open folder if there is one, otherwise into the workspace.
   */
  public void dropIntoCurrentPage(boolean animate, Runnable action) {
    if (workspace.getFolderController().isOpen()) {
      dropIntoFolder(animate, action);
    } else {
      dropIntoWorkspace(animate, action);
    }
  }

  /**
   * Appends the item to the first workspace page with a free slot, trying the current page first,
   * and records its page and slot in the database.
   */
  public void addItemAtEnd(AppItem item) {
    boolean added = false;
    int capacity = this.pageLayout.getCapacity();
    int current = workspace.getCurrentPageIndex();
    int numPages = workspace.getPageCount();

    // index 0 stands for the current page, so it is tried first
    for (int n = 0; n <= numPages; n++) {
      // Example with current 2 and 3 pages: n = 0 tries page 2, n = 1 tries page 1, n = 2 is
      // skipped, and n = 3 tries page 3.
      if (n == current) continue;
      int index = n == 0 ? current : n;
      PageSlots page = workspace.getPageAt(index);
      if (page == null) continue;

      if (page.getCount() < capacity) {
        page.addItem(item);
        // The item was just appended, so its slot is getCount() - 1; the page number and slot are
        // packed into one location value.
        database.setItemLocation(item, AppDatabase.packShorts(index, page.getCount() - 1));
        added = true;
        break;
      }
    }

    if (!added) {
      // When every page is full, a new last page is added and the item takes slot 0 there.
      workspace.addPage().addItem(item);
      workspace.refreshPages();
      database.setItemLocation(item, AppDatabase.packShorts(workspace.getPageCount(), 0));
    }
  }

  public PageMetrics getPageLayout() {
    return pageLayout;
  }

  public GridPageLayout getFolderLayout() {
    return folderLayout;
  }

  /**
   * Starts the item's activity with a transition chosen from where the item sits, and does nothing
   * while the workspace refuses launches.
   */
  public void launchItem(AppItem item) {
    if (!workspace.canLaunch()) return;
    Activity activity = workspace.getActivity();

    int enterResId, exitResId;

    // A drawable-based wallpaper or transitions turned off in settings always give the plain pair
    // of animations.
    if (layoutConfig.wallpaperFromDrawable || !getSettings().isTransitionAnimationEnabled()) {
      enterResId = R.anim.app_enter;
      exitResId = R.anim.stay;
    } else {
      PageSlots page = workspace.getPageAt(workspace.getCurrentPageIndex());
      int index = page == null ? -1 : page.indexOf(item);
      String slotsSize;

      if (index >= 0) {
        // Animation names encode the grid size and the slot. Example: a 4x5 grid and slot 7 give
        // transition_app_enter_4x5_7. getIdentifier returns 0 for a missing name, and then the
        // default pair is used.
        slotsSize = pageLayout.getColumnCount() + "x" + pageLayout.getRowCount();
        Resources resources = activity.getResources();
        enterResId = resources.getIdentifier("transition_app_enter_" + slotsSize
            + "_" + index, "anim", activity.getPackageName());
        exitResId = resources.getIdentifier("transition_scale_out_" + slotsSize
            + "_" + index, "anim", activity.getPackageName());
        if (enterResId == 0 || exitResId == 0) {
          enterResId = R.anim.app_enter;
          exitResId = R.anim.launcher_scale_out;
        }
      } else {
        // dock bar item
        DockBar dock = workspace.getDockBar();
        // Items that are not on the current page are looked up in the dock, where names use the
        // dock's item count and the slot instead.
        index = dock.indexOf(item);
        if (index >= 0) {
          Resources resources = activity.getResources();
          int slotsCount = dock.getCount();
          enterResId = resources.getIdentifier(
              "transition_dockbar_app_enter_" + slotsCount + "_" + index,
              "anim", activity.getPackageName());
          exitResId = resources.getIdentifier(
              "transition_dockbar_scale_out_" + slotsCount + "_" + index,
              "anim", activity.getPackageName());
          if (enterResId == 0 || exitResId == 0) {
            enterResId = R.anim.app_enter;
            exitResId = R.anim.launcher_scale_out;
          }
        } else {
          // default animation
          enterResId = R.anim.app_enter;
          exitResId = R.anim.launcher_scale_out;
        }
      }
    }

    // Items with unread counts are reported to the status bar service before launch.
    if (item.getUnreadCount() > 0) {
      notifyStatusBar(item.getPackageName());
    }

    try {
      if (this.activity.getAppMode() == 2) {
        this.showAds();
      }

      // Both flags are set before startActivity, so they stay set even when the launch throws.
      appLaunched = true;
      launchedFromDock = workspace.getDockBar().indexOf(item) >= 0;
      activity.startActivity(item.intent);
      activity.overridePendingTransition(enterResId, exitResId);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(workspace.getActivity(), R.string.message_cannot_run,
          Toast.LENGTH_SHORT).show();
    } catch (SecurityException e) {
      // A CALL_PRIVILEGED shortcut gets a message when launching is refused; any other
      // SecurityException is rethrown wrapped in a RuntimeException.
      final String action = item.intent.getAction();
      if ("android.intent.action.CALL_PRIVILEGED".equals(action)) {
        Toast.makeText(workspace.getActivity(),
            R.string.message_shortcut_manufacturer_only,
            Toast.LENGTH_SHORT).show();
      } else {
        throw new RuntimeException(e);
      }
    }
  }

  /**
   * Forwards to the bound status bar service; remote failures are only printed.
   */
  public void notifyStatusBar(String packageName) {
    if (remoteStatusBar != null) {
      try {
        remoteStatusBar.notifyStatusBar(packageName);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Builds and loads an interstitial ad; AdListenerAdapter is given both the controller and the
   * ad.
   */
  private void showAds() {
    InterstitialAd ad = new InterstitialAd(activity, "YOUR_AD_UNIT_ID");
    ad.setAdListener(new AdListenerAdapter(this, ad));
    AdRequest request = new AdRequest().addTestDevice(AdRequest.TEST_EMULATOR).addTestDevice(
        "YOUR_TEST_DEVICE_ID");
    ad.loadAd(request);
  }

  /**
   * Applies filter to every item: the dragged item first, then the dock at index 0 and each
   * workspace page, and the items inside folders when deep is set. For each item, result.dirty
   * removes and recycles it, result.item replaces it, and consumed or changed reloads it. A true
   * return from the filter stops the walk, and the payload is returned.
   */
  public Object forEachItem(boolean deep, ItemFilter filter) {
    SelectionResult result = new SelectionResult();
    DragController dragController = workspace.getDragLayer();

    AppItem drag = dragController.getDragItem();
    if (drag != null) {
      // result is reset before each call, so flags from one item never carry over to the next.
      boolean found = filter.accept(drag, result.reset());
      if (result.dirty) {
        dragController.getDropItem().recycle();
      } else if (result.consumed || result.changed) {
        dragController.refreshDragView();
      }
      if (found) return result.payload;
    }

    ConfigProvider folderController = workspace.getFolderController();
    boolean found = false;
    // Covers the dock at i = 0 and workspace pages 1 through N, since getPageCount counts the
    // dock.
    for (int i = 0; i < getPageCount(); i++) {
      PageSlots page = i == 0 ? workspace.getDockBar() : workspace.getPageAt(i);
      // Automatic layout is off during the walk; each page is laid out once by applyLayout after
      // its items are done.
      page.setAutoLayout(false);

      for (int j = 0; j < page.getCount(); j++) {
        AppItem item = page.getItem(j);
        if (item == null) continue;

        if (deep && item instanceof FolderItem) {
          FolderItem folder = (FolderItem) item;
          // The open folder is walked through the folder controller, so the pages on screen are
          // the ones that change.
          boolean edited = folderController.isOpen()
              && folderController.getFolder() == folder;
          // an open folder is walked through its view
          PageContainer container = edited ? folderController : folder;
          boolean changed = false;

          for (int k = 0; k < container.getPageCount(); k++) {
            Page folderPage = container.getPage(k);

            for (int m = 0; m < folderPage.getCount(); m++) {
              AppItem foldedItem = folderPage.getItem(m);
              if (foldedItem == null) continue;
              found = filter.accept(foldedItem, result.reset());

              if (result.dirty) {
                folderPage.setItem(m, null);
                foldedItem.recycle();
              } else if (result.item != null) {
                foldedItem.recycle();
                foldedItem = result.item;
                folderPage.setItem(m, foldedItem);
                // A replacement is treated as consumed, so the new item is reloaded and its whole
                // folder page invalidated.
                result.consumed = true;
              }

              if (result.consumed || result.changed) {
                foldedItem.reload();
                foldedItem.refresh();
                if (result.consumed) {
                  // Consumed changes invalidate the folder page. Changed items only redraw their
                  // own cell in the open folder, and the folder preview is updated after the loop.
                  folder.invalidatePage(k);
                } else {
                  if (edited) {
                    PageSlots dp = folderController.getPageView(k);
                    if (dp != null) dp.invalidateItem(m);
                  }
                  changed = true;
                }
              }
              if (found) break;
            }
            folderPage.applyLayout();
            if (found) break;
          }

          // After compacting, a folder with no pages left is removed from its slot and deleted
          // from the database.
          folder.compact();
          if (folder.getPageCount() == 0) {
            page.setItem(j, null);
            database.deleteFolder(folder);
          } else if (folder.isDirty()) {
            folder.rebuild();
            folder.refresh();
            page.invalidateItem(j);
          } else if (changed) {
            folder.updatePreview();
            folder.refresh();
            page.invalidateItem(j);
          }
        } else {
          found = filter.accept(item, result.reset());
          if (result.dirty) {
            page.setItem(j, null);
            item.recycle();
          } else if (result.item != null) {
            item.recycle();
            item = result.item;
            page.setItem(j, item);
            result.consumed = true;
          }

          if (result.consumed || result.changed) {
            // A top-level folder is rebuilt rather than reloaded.
            if (item instanceof FolderItem) {
              ((FolderItem) item).rebuild();
            } else {
              item.reload();
            }
            item.refresh();
            page.invalidateItem(j);
          }
        }
        // found breaks out of the item loop, the folder loops and the page loop in turn; the page
        // where it happened is still laid out first.
        if (found) break;
      }

      page.applyLayout();
      if (found) break;
    }
    return result.payload;
  }

  @Override
  public Iterator iterator() {
    // Iterates over this container's items through ItemIterator.
    return new ItemIterator(this);
  }

  /**
   * Places item at a slot of the given container page, where 0 is the dock, and adds workspace
   * pages as needed. A negative itemIndex appends.
   */
  public Page placeItemAt(int pageIndex, int itemIndex, AppItem item) {
    ensurePages(pageIndex);

    Page page = getPage(pageIndex);
    itemIndex = itemIndex < 0 ? page.getCount() : itemIndex;

    // Within capacity, or when the layout allows overflow, the slot is padded into existence. A
    // null slot is filled in place, and an occupied one has the item inserted before it.
    if (itemIndex < pageLayout.getCapacity() || pageLayout.allowsOverflow()) {
      page.padTo(itemIndex);
      AppItem oldItem = page.getItem(itemIndex);
      if (oldItem == null) {
        page.setItem(itemIndex, item);
      } else {
        page.addItem(itemIndex, item);
      }
    } else {
      // Past capacity the item is appended to the next page, recursing until a page has room;
      // ensurePages adds pages as needed. Example: with capacity 20, itemIndex 20 on page 2 goes
      // to the end of page 3.
      page = placeItemAt(pageIndex + 1, -1, item);
    }

    return page;
  }

  @Override
  public int getPageCount() {
    // Counts the dock as well as the workspace pages, so valid container indices run from 0 to
    // getPageCount() - 1.
    return workspace.getPageCount() + 1;
  }

  @Override
  public Page getPage(int index) {
    return index == 0 ? workspace.getDockBar() : workspace.getPageAt(index);
  }

  /**
   * Adds workspace pages until capacity is a valid container index. Example: with 2 workspace
   * pages (count 3), ensurePages(4) adds two pages, giving count 5.
   */
  public void ensurePages(int capacity) {
    while (capacity >= getPageCount()) {
      workspace.addPage();
    }
  }

  /**
   * Removes empty workspace pages and marks every nonempty page after the first removal as messed.
   */
  public void compactPages() {
    boolean messed = false;

    for (int i = 1; i <= workspace.getPageCount(); i++) {
      PageSlots page = workspace.getPageAt(i);
      if (page == null) continue;

      if (page.getCount() > 0) {
        if (messed) page.setMessed(true);
      } else {
        page.release();
        workspace.removePage(i);
        // Steps back because the pages after the removed one have shifted down a number. Example:
        // pages [a], [], [b] lose page 2, and [b] is then checked as page 2 and marked messed.
        i--;
        messed = true;
      }
    }

    workspace.refreshIndicator(false);
  }

  /**
   * Collects workspace items first, then dock items when dockbar is set; recursive replaces each
   * folder with its contents.
   */
  public Vector collectItems(boolean dockbar, boolean recursive) {
    Vector v = new Vector();
    AppItem item;

    for (int n = 1; n <= workspace.getPageCount(); n++) {
      PageSlots page = workspace.getPageAt(n);
      if (page == null) continue;
      int count = page.getCount();

      for (int i = 0; i < count; i++) {
        item = page.getItem(i);
        if (item == null) continue;

        if (item instanceof FolderItem) {
          if (recursive) {
            ((FolderItem) item).collectItems(v);
          } else {
            v.add(item);
          }
        } else {
          v.add(item);
        }
      }
    }

    if (dockbar) {
      DockBar dock = workspace.getDockBar();

      if (recursive) {
        for (int i = 0; i < dock.getCount(); i++) {
          item = dock.getItem(i);
          if (item == null) continue;

          if (item instanceof FolderItem) {
            ((FolderItem) item).collectItems(v);
          } else {
            v.add(item);
          }
        }
      } else {
        // Without recursion the dock collects its own items, with false passed through.
        dock.collectItems(v, false);
      }
    }
    return v;
  }

  /**
   * Drops the item with animation, and RemapTask runs as the drop's follow-up action; a null item
   * is ignored.
   */
  public void placeItem(AppItem item) {
    if (item == null) return;
    dropIntoCurrentPage(true, new RemapTask(this, item));
  }

  /**
   * Copies the trimRect region of src into a new bitmap through applyEffectTo, with a radius of
   * toPixels(32), then fades its top edge over the dimension's length.
   */
  private Bitmap fadeBitmapTop(Bitmap src, Rect trimRect) {
    int gradientLength = (int) appContext.getResources().getDimension(
        R.dimen.dockbar_top_gradient_length);
    int radius = layoutConfig.toPixels(32);
    Bitmap bm = BitmapUtils.createBitmap(trimRect.width(), trimRect.height(),
        Bitmap.Config.ARGB_8888);
    BitmapUtils.applyEffectTo(src, trimRect, bm, 0, 0, 240, radius);
    GraphicUtils.fadeEdgeTop(bm, gradientLength, 0xE0, 0xF0);
    return bm;
  }

  private Bitmap drawDockWithGradient(Drawable workspaceDrawable, Rect trimRect) {
    int gradientLength = (int) appContext.getResources().getDimension(
        R.dimen.dockbar_top_gradient_length);
    int radius = layoutConfig.toPixels(32);
    Bitmap bm = BitmapUtils.createBitmap(trimRect.width(), trimRect.height(),
        Bitmap.Config.ARGB_8888);

    // Offsets the drawable so the trimRect region lands at the bitmap's origin. Example: a
    // 1080x1920 drawable with dockHeight 200 uses trim (0, 1720, 1080, 1920) and bounds (0, -1720,
    // 1080, 200).
    workspaceDrawable.setBounds(-trimRect.left, -trimRect.top, bm.getWidth()
        + workspaceDrawable.getIntrinsicWidth() - trimRect.right, bm.getHeight()
        + workspaceDrawable.getIntrinsicHeight() - trimRect.bottom);
    workspaceDrawable.draw(new Canvas(bm));
    BitmapUtils.applyEffect(bm, null, 0xF0, radius);
    GraphicUtils.fadeEdgeTop(bm, gradientLength, 0xE0, 0xF0);
    return bm;
  }

  /**
   * Builds the dock background once and caches it until a wallpaper change or clearDockBitmap
   * clears it.
   */
  public Bitmap getDockBitmap() {
    Bitmap bitmap = dockBitmapCache;

    if (bitmap == null) {
      Canvas shadowCanvas;

      if (wallpaperBitmap != null) {
        // tempRect and tempPaint belong to objectPool and are overwritten here.
        Rect trimRect = objectPool.tempRect;
        // Uses the bottom dockHeight rows of the rendered wallpaper; tempRect is shared, so its
        // contents are only valid until its next use.
        trimRect.set(0, wallpaperBitmap.getHeight()
            - layoutConfig.dockHeight, wallpaperBitmap.getWidth(),
            wallpaperBitmap.getHeight());
        bitmap = fadeBitmapTop(wallpaperBitmap, trimRect);
        shadowCanvas = new Canvas(bitmap);
      } else if (layoutConfig.wallpaperFromDrawable) {
        int sourceWidth = wallpaperDrawable.getIntrinsicWidth();
        int sourceHeight = wallpaperDrawable.getIntrinsicHeight();
        Rect trimRect = objectPool.tempRect;
        trimRect.set(0, sourceHeight - layoutConfig.dockHeight, sourceWidth,
            sourceHeight);

        // A drawable with no positive intrinsic width, or a dock height that is not positive, gets
        // a blank screen-wide bitmap instead.
        if (trimRect.width() <= 0 || trimRect.height() <= 0) {
          bitmap = BitmapUtils.createBitmap(layoutConfig.screenWidth,
              layoutConfig.dockHeight, Bitmap.Config.ARGB_8888);
        } else {
          bitmap = drawDockWithGradient(wallpaperDrawable, trimRect);
        }

        shadowCanvas = new Canvas(bitmap);
      } else {
        // With neither source available, the dock is a flat dominantColor fill at alpha 0xF0, with
        // the same top fade.
        bitmap = BitmapUtils.createBitmap(layoutConfig.screenWidth, layoutConfig.dockHeight,
            Bitmap.Config.ARGB_8888);
        Paint bgPaint = objectPool.tempPaint;
        bgPaint.reset();
        bgPaint.setColor(dominantColor);
        bgPaint.setAlpha(0xF0);

        shadowCanvas = new Canvas(bitmap);
        shadowCanvas.drawPaint(bgPaint);

        GraphicUtils.fadeEdgeTop(bitmap,
            (int) appContext.getResources().getDimension(
                R.dimen.dockbar_top_gradient_length), 0xE0, 0xF0);
      }

      // The dock drawable is drawn over the background in all three cases before caching.
      Activity activity = workspace.getActivity();
      Drawable dockShadow = activity.getResources().getDrawable(
          R.drawable.dock);
      dockShadow.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
      dockShadow.draw(shadowCanvas);
      dockBitmapCache = bitmap;
    }

    return bitmap;
  }

  public FontCache getFontCache() {
    return fontCache;
  }

  public ObjectPool getObjectPool() {
    return objectPool;
  }

  public ItemRenderer getPrimaryRenderer() {
    return primaryRenderer;
  }

  public ItemRenderer getSecondaryRenderer() {
    return secondaryRenderer;
  }

  public DrawState getJiggle() {
    return jiggle;
  }

  /**
   * Must run before edit mode, drops, addItemAtEnd or placeItemAt, because jiggle,
   * pageLayout and folderLayout are null until then.
   */
  public void initHelpers() {
    jiggle = new DrawState(layoutConfig, objectPool, primaryRenderer);
    pageLayout = new PageMetrics(layoutConfig);
    folderLayout = new GridPageLayout(layoutConfig);
  }

  @Override
  public void removePage(int numPage) {
    PageSlots page = workspace.getPageAt(numPage);
    if (page != null) page.invalidate();
  }

  @Override
  public void addItem(AppItem data) {
  }

  @Override
  public void removeItem(AppItem data) {
  }

  @Override
  public void onPageChanged(int page) {
  }

  /**
   * Unlike invalidateDockBitmap, this only drops the cache and does not ask the dock to redraw.
   */
  public void clearDockBitmap() {
    dockBitmapCache = null;
  }

  /**
   * Each option pairs an icon, a localized label and an integer type; the list keeps the order
   * built here, not the order of the integers.
   */
  public List getAppTypeOptions() {
    Context context = workspace.getActivity();
    Vector appInfos = new Vector();
    appInfos.add(new AppTypeOption(context, R.drawable.app__dialer,
        context.getString(R.string.dialer),
        Integer.valueOf(1)));
    appInfos.add(new AppTypeOption(context, R.drawable.app__text,
        context.getString(R.string.messages),
        Integer.valueOf(2)));
    appInfos.add(new AppTypeOption(context, R.drawable.app__browser,
        context.getString(R.string.browser),
        Integer.valueOf(4)));
    appInfos.add(new AppTypeOption(context, R.drawable.calendar_sample,
        context.getString(R.string.calendar),
        Integer.valueOf(3)));
    appInfos.add(new AppTypeOption(context, R.drawable.app__contacts,
        context.getString(R.string.contacts),
        Integer.valueOf(5)));
    appInfos.add(new AppTypeOption(context, R.drawable.app__gallery,
        context.getString(R.string.gallery),
        Integer.valueOf(9)));
    appInfos.add(new AppTypeOption(context, R.drawable.app__weather,
        context.getString(R.string.weather),
        Integer.valueOf(15)));
    appInfos.add(new AppTypeOption(context, R.drawable.clock_sample,
        context.getString(R.string.clock),
        Integer.valueOf(10)));
    appInfos.add(new AppTypeOption(context, R.drawable.app__mail,
        context.getString(R.string.mail),
        Integer.valueOf(16)));
    appInfos.add(new AppTypeOption(context, R.drawable.app__music,
        context.getString(R.string.music_player),
        Integer.valueOf(11)));
    appInfos.add(new AppTypeOption(context, R.drawable.app__camera,
        context.getString(R.string.camera),
        Integer.valueOf(12)));
    appInfos.add(new AppTypeOption(context, R.drawable.app__videos,
        context.getString(R.string.video_player),
        Integer.valueOf(13)));
    appInfos.add(new AppTypeOption(context, R.drawable.app__notes,
        context.getString(R.string.notes),
        Integer.valueOf(18)));
    appInfos.add(new AppTypeOption(context, R.drawable.app__reminders,
        context.getString(R.string.reminders),
        Integer.valueOf(19)));
    appInfos.add(new AppTypeOption(context, R.drawable.app__gamecenter,
        context.getString(R.string.gamecenter),
        Integer.valueOf(22)));
    appInfos.add(new AppTypeOption(context, R.drawable.app__newsstand,
        context.getString(R.string.newsstand),
        Integer.valueOf(23)));
    appInfos.add(new AppTypeOption(context, R.drawable.app__stock,
        context.getString(R.string.stock),
        Integer.valueOf(14)));
    return appInfos;
  }

  int getTypeBadgeCount(int type) {
    // Returns 0 both for type 0 and when no item matches.
    if (type == 0) return 0;
    // Walks into folders too, and the Integer that TypeMatchFilter leaves as the walk's payload is
    // unboxed at the next line.
    Integer count = (Integer) forEachItem(true, new TypeMatchFilter(this,
        type));
    return count == null ? 0 : count;
  }

  /**
   * Runs PositionRemapFilter over every item, folder contents included, with one fresh
   * SparseIntArray shared across all its calls.
   */
  private void remapItemTypes() {
    SparseIntArray countMap = new SparseIntArray();
    forEachItem(true, new PositionRemapFilter(this, countMap));
  }

  public void assignAppType(AppItem item, int type) {
    // Moves the type to this item. The previous holder is cleared in both the database and
    // the resolver, then this item is recorded unless the resolver already maps it to that type.
    // Nothing happens when the item already has that type.
    if (item.type != type) {
      database.deleteAppsOfType(type);
      typeResolver.setType(type, null, null);

      int ftype = typeResolver.getType(item);
      if (ftype != type) {
        typeResolver.setType(type, item.getPackageName(), item.getClassName());
        database.setAppType(item.getPackageName(), item.getClassName(),
            type);
      }

      // Also runs when the resolver already matched, so every item's type is recomputed after the
      // change.
      remapItemTypes();
    }
  }

  public AppTypeResolver getTypeResolver() {
    return typeResolver;
  }

  /**
   * Type 0 means the item has no type, so there is nothing to clear.
   */
  public void clearItemType(AppItem item) {
    int type = item.type;
    if (type != 0) {
      typeResolver.setType(type, null, null);
      database.deleteAppsOfType(type);
      remapItemTypes();
    }
  }

  public Handler getHandler() {
    return handler;
  }

  @Override
  public int indexOfPage(Page pageToFind) {
    for (int i = 1; i <= workspace.getPageCount(); i++) {
      if (workspace.getPageAt(i) == pageToFind) return i;
    }
    return -1;
  }

  public boolean hasLiveWallpaper() {
    return wallpaperComponent != null;
  }

  /**
   * Returns true only when the title actually changed. A null or blank name restores the shown
   * title to the current one, and "  Games " is stored as "Games".
   */
  public boolean renameItem(FolderItem data, String newName) {
    if (newName != null) {
      newName = newName.trim();
    }

    boolean result = false;

    if (TextUtils.isEmpty(newName)) {
      workspace.resetTitle(data.getTitle());
    } else if (!data.getTitle().equals(newName)) {
      data.setTitle(newName);
      database.renameFolder(data, newName);
      result = true;
    }

    return result;
  }

  public void setThemeMode(int mode) {
    // An unchanged mode does nothing; otherwise both renderers, every item on the dock and the
    // pages, the object pool and the workspace are updated.
    if (themeMode != mode) {
      themeMode = mode;
      primaryRenderer.setTextColor(mode);
      secondaryRenderer.setTextColor(mode);

      // Runs to getPageCount() inclusive because index 0 is the dock and 1..N are workspace pages.
      for (int i = 0; i <= workspace.getPageCount(); i++) {
        Page page = getPage(i);
        if (page != null) {
          page.invalidate();
          for (int j = 0; j < page.getCount(); j++) {
            AppItem item = page.getItem(j);
            if (item == null) continue;
            item.refresh();
          }
        }
      }

      objectPool.onThemeChanged();
      workspace.setThemeMode(mode);
    }
  }

  public int getThemeMode() {
    return themeMode;
  }

  /**
   * Mode 1 uses the black folder title drawable; any other mode uses the default one.
   */
  public int getFolderTitleRes() {
    int id = R.drawable.folder_title;
    switch (themeMode) {
    case 1:
      id = R.drawable.folder_title_black;
      break;
    default:
      break;
    }
    return id;
  }

  public boolean wasAppLaunched() {
    return appLaunched;
  }

  public boolean wasLaunchedFromDock() {
    return launchedFromDock;
  }

  public void resetLaunchFlags() {
    appLaunched = false;
    launchedFromDock = false;
  }

  public boolean isCountedByLauncher(AppItem item) {
    final int atype = item.type;
    // The items whose count the launcher keeps itself: types 1 and 2 and the messages app's package.
    return (atype == 1
        || atype == 2 || typeResolver.isMessagesPackage(item.getPackageName()));
  }

  public void refreshDock() {
    workspace.refreshDock();
  }

  final void applyAutoTheme() {
    // With "auto", a live wallpaper always gives mode 0 and a static one is judged by
    // dominantColor; any value other than the three here leaves the mode unchanged.
    String mode = settings.getFontColor();
    if (mode.equals("auto")) {
      if (wallpaperComponent != null) {
        this.setThemeMode(0);
      } else {
        this.applyColorTheme(dominantColor);
      }
    } else if (mode.equals("white")) {
      this.setThemeMode(0);
    } else if (mode.equals("black")) {
      this.setThemeMode(1);
    }
  }

  public void onDockLoaded() {
  }

  /**
   * If either screen dimension already equals the wallpaper's desired size, the wallpaper is
   * rendered again now; otherwise the screen size is only suggested to the wallpaper manager.
   */
  public void updateWallpaperDimensions() {
    Point pt = objectPool.screenSize;
    Display display = activity.getWindowManager().getDefaultDisplay();
    DisplayCompat.getSize(display, pt);
    WallpaperManager wm = WallpaperManager.getInstance(appContext);
    int minWidth = wm.getDesiredMinimumWidth();
    int minHeight = wm.getDesiredMinimumHeight();
    if (pt.x == minWidth || pt.y == minHeight) {
      updateWallpaper();
    } else {
      wm.suggestDesiredDimensions(pt.x, pt.y);
    }
  }

  public void registerStatusBarClient() {
    if (remoteStatusBar != null) {
      try {
        // The returned id is kept for unregisterStatusBarClient.
        statusBarClientId = remoteStatusBar.registerClient(
            appContext.getPackageName(), workspace.getActivity().getClass().getName());
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Returns true if already connected, otherwise whether a bind attempt to the resolved service
   * was started.
   */
  public boolean connectStatusBar() {
    if (remoteStatusBar != null) {
      return true;
    } else {
      try {
        // Drops any earlier binding first; the exception for a connection that was never bound is
        // ignored.
        appContext.unbindService(statusBarConnection);
      } catch (Exception e) {
      }
      Intent intent = new Intent("iandroid.intent.service.STATUS_BAR");
      // A service is bound only by an explicit intent: the status bar program must be installed.
      ResolveInfo service = appContext.getPackageManager().resolveService(intent, 0);
      if (service == null) return false;
      intent.setClassName(service.serviceInfo.packageName, service.serviceInfo.name);
      // With flags 0 the bind does not create the service, so the connection is only made once the
      // service is running.
      return appContext.bindService(intent, statusBarConnection, 0);
    }
  }

  public boolean isStatusBarConnected() {
    return remoteStatusBar != null;
  }

  public void requestStatusBarPanel() {
    if (remoteStatusBar != null) {
      try {
        // The returned id is kept for releaseStatusBarPanel.
        statusBarPanelId = remoteStatusBar.registerPanel(
            appContext.getPackageName(), workspace.getActivity().getClass().getName(),
            true);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Unregisters the client and then unbinds, each step in its own try, so a remote failure does
   * not stop the unbind; remoteStatusBar itself is not cleared here.
   */
  public void unregisterStatusBarClient() {
    if (remoteStatusBar != null) {
      try {
        remoteStatusBar.unregisterClient(statusBarClientId);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
      try {
        appContext.unbindService(statusBarConnection);
      } catch (Exception e) {
      }
    }
  }

  public void releaseStatusBarPanel() {
    if (remoteStatusBar != null) {
      try {
        remoteStatusBar.releasePanel(statusBarPanelId);
        // Reset only after a successful release; a failed one keeps the id.
        statusBarPanelId = 0;
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }
}
