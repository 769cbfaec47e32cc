/*
 * Wallpaper tests: setWallpaper puts a bitmap into WallpaperManagerShadow and sends
 * ACTION_WALLPAPER_CHANGED, so the running launcher rebuilds its page bitmap, theme and blurred
 * backgrounds. It then idles before the checks read those results back from the controller. A live
 * wallpaper is set through the shadow alone and picked up on pause and resume; liveWallpaper
 * builds its WallpaperInfo from a parcel. tearDown puts the shadow back to the system default with
 * no live wallpaper.
 */
package com.peldarex.tabletios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.preference.PreferenceManager;

import com.peldarex.tabletios.items.FolderItem;
import com.peldarex.tabletios.paging.PageSlots;
import com.peldarex.tabletios.wallpaper.LiveWallpaperDrawable;

import drawable.util.DrawableDrawer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The static wallpaper cropped to a page; then the theme taken from the wallpaper, the
 * blurred dock and folder backgrounds, and the colour of a live wallpaper's thumbnail.
 */
public class WallpaperTest extends LauncherTestBase {

	@After
	public void tearDown() {
		WallpaperManagerShadow.setWallpaper(null, null);
	}

	/** updateWallpaper: the centre of a wide image, scaled to the page's height, fills the page. */
	@Test
	public void staticWallpaperIsCroppedToThePage() {
		start();
		int width = activity.getPageWidth();
		Point screen = activity.controller.getObjectPool().screenSize;
		// twice as wide as the page and half as tall: the middle quarter, doubled, is the page
		Bitmap image = Bitmap.createBitmap(width * 2, screen.y / 2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		canvas.drawColor(Color.RED);
		Paint paint = new Paint();
		paint.setColor(Color.GREEN);
		// The green band runs from 3/4 to 5/4 of the page width. For example, with a page 800 wide
		// the image is 1600 and the band is 600–1000; doubled, that is 1200–2000, exactly the
		// centred 800 of the 3200-wide scaled image, so both edges and the bottom must be green.
		canvas.drawRect(width * 3 / 4, 0, width * 5 / 4, screen.y / 2, paint);
		setWallpaper(image);
		Bitmap page = activity.controller.getWallpaperBitmap();
		assertEquals(width, page.getWidth());
		// The page bitmap is as tall as the real screen, system bars included, while the pixel
		// checks stay within screen.y.
		assertEquals(activity.controller.getObjectPool().realScreenSize.y, page.getHeight());
		assertEquals(Color.GREEN, page.getPixel(2, screen.y / 2));
		assertEquals(Color.GREEN, page.getPixel(width - 3, screen.y / 2));
		assertEquals(Color.GREEN, page.getPixel(width / 2, screen.y - 3));
	}

	/**
	 * applyColorTheme: brightness (HSV value) from 0.81 up gives the dark text theme 1; a fontColor
	 * of white or black overrides the wallpaper until it is auto again.
	 */
	@Test
	public void themeFollowsWallpaperBrightnessUnlessFontColorIsSet() {
		start();
		// In RGB_565, 0xD0 grey becomes 0xD6, 0xD3, 0xD6, so its value is 214/255 ≈ 0.84, above
		// the 0.81 threshold, which gives theme 1.
		setWallpaper(plain(0xFFD0D0D0));
		assertEquals(1, activity.controller.getThemeMode());
		// 0xC8 grey is 0xCE, 0xCB, 0xCE in the RGB_565 page bitmap: value 0.808
		setWallpaper(plain(0xFFC8C8C8));
		assertEquals(0, activity.controller.getThemeMode());
		setWallpaper(plain(Color.WHITE));
		// With fontColor white the theme is 0 even on a white wallpaper; once fontColor is auto
		// again, the brightness decides, and white gives 1.
		setFontColor("white");
		assertEquals(0, activity.controller.getThemeMode());
		setFontColor("auto");
		assertEquals(1, activity.controller.getThemeMode());
	}

	/** getDockBitmap and captureFolderBackground blur the wallpaper under the dock and the folder. */
	@Test
	public void dockAndFolderBackgroundsAreBlurred() {
		AppDatabase db = database();
		installApps("Alpha");
		FolderItem stored = db.createFolder(null, "Work");
		db.setItemLocation(stored, AppDatabase.packShorts(1, 1));
		// Alpha goes into the Work folder at its first slot, so the folder on page 1 has an item
		// and can be opened.
		db.setAppFolder("com.example.alpha", "com.example.alpha.Main", stored.id, AppDatabase.packShorts(0, 0));
		start();
		// black and white stripes, 2 pixels each
		Bitmap image = Bitmap.createBitmap(activity.getPageWidth(), 768, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
				image.setPixel(x, y, (y / 2) % 2 == 0 ? Color.BLACK : Color.WHITE);
		setWallpaper(image);

		Bitmap dock = activity.controller.getDockBitmap();
		assertEquals(activity.getPageWidth(), dock.getWidth());
		assertEquals(activity.profile.dockHeight, dock.getHeight());
		// Blur mixes the 2-pixel stripes to grey; an unblurred pixel would be pure black or white,
		// outside the red range 0x31–0xCF that assertGrey accepts.
		assertGrey(dock.getPixel(dock.getWidth() / 2, dock.getHeight() / 2));

		FolderItem folder = (FolderItem) find("Work");
		PageSlots page = activity.getPageAt(1);
		// openFolder is given the folder's page and its index there; the panel background is then
		// captured from the wallpaper under it.
		activity.openFolder(folder, page, page.indexOf(folder));
		Bitmap panel = activity.folderAnimation.getFolderBackground();
		assertEquals(activity.profile.panelWidth, panel.getWidth());
		assertEquals(activity.profile.panelHeight, panel.getHeight());
		assertGrey(panel.getPixel(panel.getWidth() / 2, panel.getHeight() / 2));
		assertEquals("rounded corner", 0, Color.alpha(panel.getPixel(0, 0)));
	}

	/** A live wallpaper: nothing drawn behind the pages, the dock takes the thumbnail's colour darkened. */
	@Test
	public void liveWallpaperThumbnailColoursTheDock() {
		start();
		// Resource 7 of the live package resolves to an orange drawable, and liveWallpaper names 7
		// as the thumbnail.
		shadowOf(activity.getPackageManager()).addDrawableResolution("com.example.live", 7,
				new ColorDrawable(0xFFFF8800));
		WallpaperManagerShadow.setWallpaper(null, liveWallpaper("com.example.live", 7));
		// The live wallpaper is set without a broadcast, so pause and resume make the launcher
		// pick it up.
		controller.pause().resume();
		idle(10);
		assertTrue(activity.controller.getWallpaperDrawable() instanceof LiveWallpaperDrawable);
		assertEquals(0, activity.controller.getThemeMode());
		Bitmap dock = activity.controller.getDockBitmap();
		int c = dock.getPixel(dock.getWidth() / 2, dock.getHeight() - 2);
		// 0xFF8800 darkened to value 0xC0 is 0xC06600: at alpha 0xF0, under the dock's white at
		// alpha 0x30, 0xF3CC8432
		assertEquals(0xCC, Color.red(c), 3);
		assertEquals(0x84, Color.green(c), 3);
		assertEquals(0x32, Color.blue(c), 3);

		// Back to a static image: the next resume draws it behind the pages.
		WallpaperManagerShadow.setWallpaper(new BitmapDrawable(activity.getResources(), plain(Color.BLUE)), null);
		controller.pause().resume();
		idle(10);
		assertEquals(Color.BLUE, activity.controller.getWallpaperBitmap().getPixel(2, 2));
	}

	/** DrawableDrawer: a part of a drawable, scaled into a corner of a larger canvas, stays in that corner. */
	@Test
	public void scaledPartOfADrawableStaysInItsDestination() {
		Bitmap target = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
		BitmapDrawable red = new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), plain(Color.RED));
		// The 32×24 source part is drawn at twice its size into the 64×48 corner, so (60, 40) lies
		// inside and must be red, while (70, 60) lies outside and must stay 0.
		DrawableDrawer.drawScaled(red, new Rect(0, 0, 32, 24), new Canvas(target), new Rect(0, 0, 64, 48));
		assertEquals(Color.RED, target.getPixel(60, 40));
		assertEquals("outside the destination", 0, target.getPixel(70, 60));
	}

	/**
	 * A WallpaperInfo as the system parcels it (sdk 35 order): its public constructor needs a
	 * wallpaper service's XML meta-data, which no installed package has here.
	 */
	private static WallpaperInfo liveWallpaper(String pkg, int thumbnail) {
		// The writes must follow the order in which WallpaperInfo's CREATOR reads, or every later
		// field is read out of place; only the second int, the thumbnail resource, matters to
		// these tests.
		Parcel parcel = Parcel.obtain();
		parcel.writeString(null);
		parcel.writeInt(thumbnail);
		for (int i = 0; i < 4; i++)
			parcel.writeInt(-1);
		parcel.writeInt(0);
		parcel.writeInt(0);
		parcel.writeString(null);
		parcel.writeInt(0);
		parcel.writeInt(0);
		ResolveInfo service = new ResolveInfo();
		service.serviceInfo = new ServiceInfo();
		service.serviceInfo.packageName = pkg;
		service.serviceInfo.name = pkg + ".Wallpaper";
		service.serviceInfo.applicationInfo = new ApplicationInfo();
		service.serviceInfo.applicationInfo.packageName = pkg;
		service.writeToParcel(parcel, 0);
		// Rewinds to the start; otherwise createFromParcel would read from the end of the written
		// data.
		parcel.setDataPosition(0);
		WallpaperInfo info = WallpaperInfo.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return info;
	}

	private void setWallpaper(Bitmap image) {
		// The broadcast makes the running launcher reload the wallpaper; idle(10) lets it finish
		// before the caller reads the results.
		WallpaperManagerShadow.setWallpaper(new BitmapDrawable(activity.getResources(), image), null);
		activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		idle(10);
	}

	private void setFontColor(String value) {
		// commit writes synchronously; idle(10) then lets the launcher react to the changed
		// preference.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("fontColor", value).commit();
		idle(10);
	}

	private static Bitmap plain(int color) {
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	private static void assertGrey(int color) {
		// Only the red channel is tested; the hex string names the failing pixel in the assertion
		// message.
		assertTrue(Integer.toHexString(color), Color.red(color) > 0x30 && Color.red(color) < 0xD0);
	}
}
