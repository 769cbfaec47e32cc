package com.peldarex.tabletios;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.iophpe.launchios.R;
import com.peldarex.tabletios.dialog.DialogFactory;
import com.peldarex.tabletios.drag.DragController;
import com.peldarex.tabletios.items.AppItem;
import com.peldarex.tabletios.items.FolderItem;
import com.peldarex.tabletios.items.ShortcutItem;
import com.peldarex.tabletios.paging.PageEventListener;
import com.peldarex.tabletios.paging.PageScrollView;
import com.peldarex.tabletios.paging.PageSlots;

import iandroid.system.badge.ObservableCounter;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The home screen. Workspace page i (from 1) is child i of pageContainer and sits at scrollX i *
 * pageWidth; child 0 and the last child are the scroll view's blank head and tail.
 */
public class LauncherActivity extends Activity implements LauncherHost, PageEventListener {
	/** Action of BadgeCountReceiver; extras badge_count_package_name, badge_count_class_name, badge_count. */
	static final String ACTION_BADGE_COUNT = "android.intent.action.BADGE_COUNT_UPDATE";
	/** Action of PackageNotificationReceiver; extras package, activity, notificationCount. */
	static final String ACTION_NOTIFICATION_COUNT = "com.peldarex.tabletios.action.NOTIFICATION_COUNT";
	/** Action of WidgetHideReceiver, sent by the status bar program; no extras. */
	static final String ACTION_HIDE_LAUNCHER = "iandroid.intent.action.HIDE_LAUNCHER";
	/** Action of ShortcutInstallReceiver; extras Intent.EXTRA_SHORTCUT_NAME, _INTENT, _ICON or _ICON_RESOURCE. */
	static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	static final Uri SMS_URI = Uri.parse("content://sms");

	HomeScreenController controller;
	AppDatabase database;
	DeviceProfile profile;
	Handler handler;
	TaskQueue taskQueue;
	AppActionsMenu actionsMenu;

	LauncherFrame frame;
	View springboardContainer;
	PageScrollView scrollContainer;
	LinearLayout pageContainer;
	PageIndicator pageIndicator;
	DockBar dockBar;
	DragController dragController;
	ConfigProvider folderController;
	View folderPanel;
	PageScrollView folderScrollContainer;
	LinearLayout folderPages;
	EditText folderTitle;
	PageIndicator folderIndicator;
	AnimationOpenFolder folderAnimation;
	ResumeAnimation resumeAnimation;
	ImageView logoPanel;
	ItemVisibilityUpdater memoryManager;

	PackageReceiver packageReceiver;
	PackageReceiver externalAppReceiver;
	private BroadcastReceiver badgeReceiver;
	private BroadcastReceiver notificationReceiver;
	private BroadcastReceiver widgetHideReceiver;
	private BroadcastReceiver shortcutReceiver;
	private ContentObserver callObserver;
	private ContentObserver smsObserver;
	ObservableCounter smsCounter;
	private DrawSnapshotRequester statusListener;
	private DelayedTask swapTask;

	UsageCounts usageCounts = new UsageCounts();
	int screenState;
	boolean paused;
	PageLoader pendingTask;
	int licenseStatus;
	boolean skipAnimation;
	boolean skipTransition;
	int pageWidth;
	private int statusBarInset;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Application app = (Application) getApplication();
		app.activityRef = new WeakReference(this);
		handler = new Handler();
		controller = new HomeScreenController(this, this);
		app.setModel(controller);
		controller.initHelpers();
		database = controller.getDatabase();
		profile = controller.getLayoutConfig();
		taskQueue = new TaskQueue(database);
		actionsMenu = new AppActionsMenu(this);

		setContentView(R.layout.launcher);
		frame = (LauncherFrame) findViewById(R.id.frame);
		frame.setup(this);
		// The frame reaches under the status bar, which LauncherFrame then hands on as the top
		// margin, so the frame has the display size DeviceProfile measures from.
		frame.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		springboardContainer = findViewById(R.id.springboard);
		scrollContainer = (PageScrollView) findViewById(R.id.scroll_container);
		pageContainer = (LinearLayout) findViewById(R.id.page_container);
		pageIndicator = (PageIndicator) findViewById(R.id.page_indicator);
		dockBar = (DockBar) findViewById(R.id.dock_bar);
		folderAnimation = (AnimationOpenFolder) findViewById(R.id.folder_animation);
		folderPanel = findViewById(R.id.folder_panel);
		folderScrollContainer = (PageScrollView) findViewById(R.id.folder_scroll_container);
		folderPages = (LinearLayout) findViewById(R.id.folder_pages);
		folderTitle = (EditText) findViewById(R.id.folder_title);
		folderIndicator = (PageIndicator) findViewById(R.id.folder_indicator);
		dragController = (DragController) findViewById(R.id.drag_layer);
		logoPanel = (ImageView) findViewById(R.id.logo_panel);
		setOverlayVisible(false);

		dockBar.initialize(profile, controller.getObjectPool(), controller.getIconLoader(), controller);
		dockBar.updateJigglingContext();
		scrollContainer.setEventListener(this);
		dragController.setup(this);
		folderController = new ConfigProvider(this);
		resumeAnimation = new ResumeAnimation(this);
		memoryManager = new ItemVisibilityUpdater(this);
		statusListener = new DrawSnapshotRequester(this);
		logoPanel.setImageBitmap(database.getLogo());
		pageContainer.getViewTreeObserver().addOnGlobalLayoutListener(new InitialScrollListener(this));
		frame.getViewTreeObserver().addOnGlobalLayoutListener(new ToolbarHeightListener(this));

		// Counts are taken before the pages load, so assignAppUsage gives them to the items.
		usageCounts.missedCalls = Math.max(0, countMissedCalls());
		smsCounter = new ObservableCounter();
		refreshUnreadSms();
		smsCounter.addListener(new ItemRefreshListener(this));

		packageReceiver = new PackageReceiver(this, false);
		externalAppReceiver = new PackageReceiver(this, true);
		badgeReceiver = new BadgeCountReceiver(this);
		registerExported(this, badgeReceiver, new IntentFilter(ACTION_BADGE_COUNT));
		notificationReceiver = new PackageNotificationReceiver(this);
		registerExported(this, notificationReceiver, new IntentFilter(ACTION_NOTIFICATION_COUNT));
		widgetHideReceiver = new WidgetHideReceiver(this);
		registerExported(this, widgetHideReceiver, new IntentFilter(ACTION_HIDE_LAUNCHER));
		shortcutReceiver = new ShortcutInstallReceiver(this);
		registerExported(this, shortcutReceiver, new IntentFilter(ACTION_INSTALL_SHORTCUT));
		controller.registerReceivers();
		callObserver = new PageIndexObserver(this, handler);
		getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, callObserver);
		smsObserver = new LauncherContentObserver(this, handler);
		getContentResolver().registerContentObserver(SMS_URI, true, smsObserver);

		new com.google.a.b.a.LicenseChecker(this).checkAccess(new LauncherListener(this));
	}

	/** For broadcasts other programs send: from API 33 such a receiver must be registered as exported. */
	static void registerExported(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
		else
			context.registerReceiver(receiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		// Once loaded, the springboard hidden on pause comes back, animated after an app launch.
		if (logoPanel == null) {
			controller.refreshWallpaper();
			startTransition(controller.wasAppLaunched() && !skipAnimation);
		}
		controller.resetLaunchFlags();
		skipAnimation = false;
		skipTransition = false;
		controller.registerStatusBarClient();
		controller.requestStatusBarPanel();
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
		controller.releaseStatusBarPanel();
		memoryManager.run();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		memoryManager.run();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (pendingTask != null)
			pendingTask.cancel();
		if (swapTask != null)
			swapTask.cancel();
		taskQueue.cancel();
		packageReceiver.unregister();
		externalAppReceiver.unregister();
		unregisterReceiver(badgeReceiver);
		unregisterReceiver(notificationReceiver);
		unregisterReceiver(widgetHideReceiver);
		unregisterReceiver(shortcutReceiver);
		controller.unregisterReceivers();
		controller.unregisterStatusBarClient();
		getContentResolver().unregisterContentObserver(callObserver);
		getContentResolver().unregisterContentObserver(smsObserver);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// ScrollToPageRunnable waits until the frame has the shape of the new orientation.
		profile.portrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
		handler.post(new ScrollToPageRunnable(this, getCurrentPageIndex()));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		onBackPressed();
	}

	/**
	 * Home and back leave edit mode, or else close the open folder.
	 */
	@Override
	public void onBackPressed() {
		if (controller.isEditing())
			controller.leaveEditMode();
		else if (isFolderOpen())
			closeFolder(true, null);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (dragController.isDragging()) {
			int[] location = new int[2];
			dragController.getLocationInWindow(location);
			ev.offsetLocation(-location[0], -location[1]);
			return dragController.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	public HomeScreenController getModel() {
		return controller;
	}

	/** 2 while the licence check refused: HomeScreenController then shows ads on launch. */
	int getAppMode() {
		return licenseStatus;
	}

	AppItem createAppItem(ResolveInfo info, PackageManager pm, boolean loadIcon) {
		String pkg = info.activityInfo.applicationInfo.packageName;
		String name = info.activityInfo.name;
		AppTypeResolver resolver = controller.getTypeResolver();
		int type = resolver.getType(pkg, name);
		AppItem item = resolver.createItem(type, pkg, name, database);
		item.setComponent(pkg, name);
		item.system = (info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
		item.fixed = item.system && resolver.isFixedType(type, pkg, name);
		item.loadInfo(pm);
		// A title the user gave is stored with a negative version.
		String title = database.getAppTitle(pkg, name, -1);
		item.title = title != null ? title : info.loadLabel(pm).toString();
		assignAppUsage(item);
		if (loadIcon)
			item.loadIcon(controller.getIconLoader());
		return item;
	}

	/** Gives an item the count the launcher keeps for it: missed calls or unread SMS. */
	void assignAppUsage(AppItem item) {
		if (item.type == 1)
			item.setBadgeCount(usageCounts.missedCalls);
		else if (controller.getTypeResolver().isMessagesPackage(item.getPackageName()))
			item.setBadgeCount(usageCounts.unreadSms);
	}

	void initPage(PageSlots page) {
		page.bind(controller.getPageLayout(), controller, controller.getPrimaryRenderer(), controller.getJiggle());
	}

	void postAfterLayout(Runnable task) {
		// The posted task waits behind the traversal that requestLayout schedules.
		frame.requestLayout();
		frame.post(task);
	}

	void schedulePendingCheck() {
		new DelayedTask(handler, 5000, new DeferredLoadTask(this));
	}

	void restoreHome() {
		if (screenState == 2)
			screenState = 0;
		springboardContainer.setVisibility(View.VISIBLE);
		refresh();
	}

	void startTransition(boolean animate) {
		if (animate && !skipTransition && controller.getSettings().isAnimationOnResume())
			resumeAnimation.start();
		else
			restoreHome();
	}

	/** Sets the page width from the scroll view and rebuilds what depends on the display. */
	void relayoutPages(boolean rotated) {
		pageWidth = scrollContainer.getWidth();
		scrollContainer.setContentPadding(profile.contentTop);
		if (rotated) {
			for (int i = 1; i <= getPageCount(); i++)
				getPageAt(i).relayout();
			dockBar.relayout();
			controller.clearWallpaperDrawable();
		}
		controller.updateWallpaperDimensions();
		controller.refreshWallpaper();
	}

	/** Writes the positions of the dock (page 0) and every page whose items moved. */
	void saveLayout() {
		taskQueue.enqueuePage(dockBar, 0);
		for (int i = 1; i <= getPageCount(); i++)
			taskQueue.enqueuePage(getPageAt(i), i);
	}

	int countMissedCalls() {
		return countRows(CallLog.Calls.CONTENT_URI, CallLog.Calls.TYPE + "=? and " + CallLog.Calls.NEW + "=?",
				new String[] { Integer.toString(CallLog.Calls.MISSED_TYPE), "1" });
	}

	void refreshUnreadSms() {
		int count = countRows(Uri.withAppendedPath(SMS_URI, "inbox"), "read=?", new String[] { "0" });
		if (count >= 0) {
			usageCounts.unreadSms = count;
			smsCounter.setCount(count);
		}
	}

	/** Rows matching selection, or -1 when the provider can't be read. */
	private int countRows(Uri uri, String selection, String[] args) {
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(uri, null, selection, args, null);
			return cursor == null ? -1 : cursor.getCount();
		} catch (RuntimeException e) {
			return -1;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/** After a short delay the items of the type get the count; a newer count replaces a waiting one. */
	void scheduleSwap(int type, int count) {
		if (swapTask != null)
			swapTask.cancel();
		swapTask = new DelayedTask(handler, 500, new BadgeSwapTask(this, type, count));
	}

	public void onItemClick(PageSlots page, AppItem item) {
		if (item instanceof FolderItem)
			openFolder((FolderItem) item, page, page.indexOf(item));
		else if (controller.isEditing())
			actionsMenu.showContextMenu(item);
		else
			controller.launchItem(item);
	}

	public void onDeleteClick(AppItem item) {
		if (item instanceof ShortcutItem)
			actionsMenu.confirmRemoveShortcut((ShortcutItem) item);
		else
			actionsMenu.uninstallApp(item);
	}

	public void onItemLongPress(PageSlots page, int index, int x, int y) {
		if (!controller.isEditing())
			controller.enterEditMode();
		dragController.startDrag(page, index, x, y);
	}

	public void onEmptyClick() {
		onBackPressed();
	}

	void openFolder(FolderItem folder, PageSlots page, int index) {
		folderController.open(folder, page, index);
	}

	void closeFolder(boolean animate, Runnable after) {
		folderController.close(animate, after);
	}

	boolean isFolderOpen() {
		return folderController.isOpen();
	}

	void showAppTypeDialog(AppItem item) {
		collectGarbage();
		List options = controller.getAppTypeOptions();
		AlertDialog.Builder builder = DialogFactory.createBuilder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle(R.string.set_app_type);
		builder.setAdapter(new AppTypeAdapter(this, options), new AppTypeSelectListener(this, options, item));
		builder.show();
	}

	void recycleUnusedPages() {
		memoryManager.run();
	}

	void collectGarbage() {
		recycleUnusedPages();
		System.gc();
	}

	// Status bar

	DrawSnapshotRequester getStatusListener() {
		return statusListener;
	}

	void setFullscreen(boolean fullscreen) {
		getWindow().setFlags(fullscreen ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/** Moves the page content below a status bar drawn over the frame. */
	void setTopMargin(int margin) {
		profile.statusBarTop = margin;
		profile.recompute();
		scrollContainer.setContentPadding(profile.contentTop);
	}

	/** Height of the system status bar, the room a status bar drawn over the frame takes. */
	int getStatusBarHeight() {
		int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id == 0 ? 0 : getResources().getDimensionPixelSize(id);
	}

	/** Part of the frame the system status bar covers. */
	int getStatusBarTop() {
		return statusBarInset;
	}

	int getStatusBarOffset() {
		return profile.statusBarTop;
	}

	/** Top of the frame on the screen, where frame coordinates meet wallpaper coordinates. */
	int getTopInset() {
		int[] location = new int[2];
		frame.getLocationOnScreen(location);
		return location[1];
	}

	void onStatusBarRectChanged(Rect insets) {
		statusBarInset = insets.top;
		if (!controller.isStatusBarConnected())
			setTopMargin(insets.top);
	}

	@Override
	public void onPageChanged(int page) {
		pageIndicator.setCurrentPage(page);
	}

	// LauncherHost

	@Override
	public PageSlots addPage() {
		PageSlots page = new PageSlots(this);
		initPage(page);
		page.setPadding(0, profile.contentTop, 0, 0);
		scrollContainer.addContent(page);
		return page;
	}

	@Override
	public void removePage(int page) {
		scrollContainer.removeContentAt(page - 1);
		scrollContainer.snapToPage();
	}

	@Override
	public PageSlots getPageAt(int i) {
		View page = i >= 0 && i < pageContainer.getChildCount() ? pageContainer.getChildAt(i) : null;
		return page instanceof PageSlots ? (PageSlots) page : null;
	}

	@Override
	public int getPageCount() {
		return scrollContainer.getContentCount();
	}

	@Override
	public int getCurrentPageIndex() {
		return scrollContainer.getScrollX() / Math.max(1, pageWidth);
	}

	@Override
	public PageSlots getCurrentPageView() {
		return getPageAt(getCurrentPageIndex());
	}

	@Override
	public int getPageWidth() {
		return pageWidth;
	}

	@Override
	public int getScrollX() {
		return scrollContainer.getScrollX();
	}

	@Override
	public boolean isPageVisible(int page) {
		return scrollContainer.isContentVisible(page - 1);
	}

	@Override
	public int getViewMode() {
		return screenState;
	}

	@Override
	public boolean canLaunch() {
		return !paused && !dragController.isDragging() && (screenState == 0 || screenState == 5);
	}

	@Override
	public boolean isDropLocked() {
		return !scrollContainer.isPageAligned();
	}

	@Override
	public void onEditModeFinished() {
		saveLayout();
	}

	@Override
	public void refresh() {
		PageSlots page = getCurrentPageView();
		if (page != null)
			page.onRefresh();
		scrollContainer.refreshCurrentPages();
		dockBar.onRefresh();
		refreshIndicator(true);
	}

	@Override
	public void refreshPages() {
		scrollContainer.requestRelayout();
		refreshIndicator(false);
	}

	@Override
	public void refreshIndicator(boolean current) {
		pageIndicator.setPageCount(getPageCount());
		if (current)
			pageIndicator.setCurrentPage(getCurrentPageIndex() - 1);
	}

	@Override
	public void refreshDock() {
		dockBar.applyLayout();
	}

	/** The open folder's title: framed and editable while edit mode lasts. */
	@Override
	public void setOverlayVisible(boolean visible) {
		folderTitle.setBackgroundResource(visible ? controller.getFolderTitleRes() : 0);
		folderTitle.setEnabled(visible);
		folderTitle.setFocusableInTouchMode(visible);
		if (!visible)
			controller.hideKeyboard(folderTitle);
	}

	@Override
	public void refreshOverlay() {
		folderTitle.setText(folderController.getFolder().getTitle());
	}

	@Override
	public String getEditedTitle() {
		return folderTitle.getText().toString();
	}

	@Override
	public void resetTitle(String title) {
		folderTitle.setText(title);
	}

	@Override
	public void setPagingEnabled(boolean enabled) {
		scrollContainer.setTouchScrollEnabled(enabled);
	}

	@Override
	public void setThemeMode(int mode) {
		folderTitle.setTextColor(mode == 1 ? Color.BLACK : Color.WHITE);
	}

	@Override
	public void setWallpaper(Drawable drawable) {
		frame.setBackgroundDrawable(drawable);
	}

	@Override
	public DockBar getDockBar() {
		return dockBar;
	}

	@Override
	public DragController getDragLayer() {
		return dragController;
	}

	@Override
	public ConfigProvider getFolderController() {
		return folderController;
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	/** 1 in portrait: the status bar broadcast then leaves the connection alone. */
	@Override
	public int getOrientation() {
		return getResources().getConfiguration().orientation;
	}

	/** True while the first load runs. */
	@Override
	public boolean isFirstRun() {
		return pendingTask != null;
	}

	@Override
	public int getColumnCount() {
		return DeviceProfile.gridColumns;
	}

	@Override
	public int getRowCount() {
		return DeviceProfile.gridRows;
	}

	@Override
	public int getDockCount() {
		return dockBar.getCount();
	}

	@Override
	public String getLabel() {
		return getString(R.string.app_name);
	}

	@Override
	public void reset() {
		controller.leaveEditMode();
	}

	@Override
	public void animateScrollTo(float velocity, int page, Runnable after) {
		scrollContainer.scrollToPage(page, velocity, after);
	}

	@Override
	public void animateScrollBy(float velocity, int pages, Runnable after) {
		if (pages < 0)
			scrollContainer.scrollToPrevious(velocity, PageScrollView.ANIM_DECELERATE, after);
		else
			scrollContainer.scrollToNext(velocity, PageScrollView.ANIM_DECELERATE, after);
	}

	@Override
	public void addItem(FolderItem folder, FolderSpec spec, Runnable after) {
		controller.addItemAtEnd(folder);
		if (after != null)
			after.run();
	}

	@Override
	public void setTitle(String title) {
		resetTitle(title);
	}

	@Override
	public void setLocked(boolean locked) {
		setPagingEnabled(!locked);
	}

	@Override
	public int indexOfPage(PageSlots page) {
		return pageContainer.indexOfChild(page);
	}

	@Override
	public void setCurrentPage(int page) {
		scrollContainer.scrollTo(page * pageWidth, 0);
	}

	@Override
	public void setEditMode(boolean editing) {
		if (editing)
			controller.enterEditMode();
		else
			controller.leaveEditMode();
	}

	@Override
	public boolean isPageLocked(int page) {
		return isDropLocked();
	}

	@Override
	public void setDragEnabled(boolean enabled) {
		dragController.setEnabled(enabled);
	}

	@Override
	public void setColumns(int columns) {
		DeviceProfile.gridColumns = columns;
		DeviceProfile.pageCapacity = columns * DeviceProfile.gridRows;
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public int getLoadedCount() {
		return getPageCount();
	}

	@Override
	public boolean isBusy() {
		return pendingTask != null;
	}

	@Override
	public boolean isSearching() {
		return false;
	}

	@Override
	public void startLoading() {
		pageContainer.getViewTreeObserver().addOnGlobalLayoutListener(new InitialScrollListener(this));
	}

	@Override
	public PageSlots getSpareCell() {
		return getPageAt(getPageCount());
	}
}
