/*
 * Background thread that builds the home screen. It reads app types, folders, stored activities
 * and shortcuts into a dock array and a list of page arrays. It then checks them against the
 * package manager's launcher activities, gives unplaced items free slots inside a database
 * transaction, preloads icons, and posts FinishLoadTask to the launcher's handler. On the main
 * thread, bindPages creates the page views and queues PageRestoreTask. That task calls
 * fadeOutAndFinish, which ends in finishLoading and LauncherFinishTask. dockItems and pages are
 * filled on this thread and read on the main thread only after the handler post. Each loop polls
 * isCancelled and returns early when it is true.
 */
package com.peldarex.tabletios;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.iophpe.launchios.R;
import com.peldarex.tabletios.data.FolderEntry;
import com.peldarex.tabletios.items.AppItem;
import com.peldarex.tabletios.items.FolderItem;
import com.peldarex.tabletios.items.ShortcutItem;
import com.peldarex.tabletios.paging.PageScrollView;
import com.peldarex.tabletios.paging.PageSlots;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class PageLoader extends Thread {
	private final Runnable completeTask = new FinishLoadTask(this);

	LauncherActivity launcher;
	/**
	 * Each element is an AppItem array of gridRows × gridColumns slots; list index i holds the
	 * page stored as row i + 1.
	 */
	Vector pages;

	private boolean animate;
	/**
	 * volatile because cancel() runs on another thread while run polls the flag.
	 */
	private volatile boolean cancelled;
	private AppItem[] dockItems;
	/**
	 * Clamped to the page count in run. Without animate, run loads page index initialPage - 1, so
	 * the value must then be at least 1; PageRestoreTask also scrolls by it.
	 */
	public int initialPage;

	public PageLoader(LauncherActivity launcher, boolean animate) {
		this.launcher = launcher;
		this.animate = animate;
	}

	AppItem createSettingsItem(String label) {
		AppItem settings = new AppItem();
		settings.title = (label == null) ? launcher
				.getString(R.string.launcher_settings) : label;
		// Type 6 is what ActivityLoadCallback checks to recognise a stored settings row.
		settings.type = 6;
		settings.system = true;
		settings.fixed = true;
		settings.initIntent(launcher, PreferenceActivity.class,
				Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		return settings;
	}

	/**
	 * A folder is searched through its own items; a plain item matches only on both package and
	 * class.
	 */
	private AppItem findMatch(AppItem item, String pkg, String name) {
		if (item instanceof FolderItem) {
			item = ((FolderItem) item).findItem(pkg, name);
		} else if (!item.matchesComponent(pkg, name)) {
			item = null;
		}
		return item;
	}

	/**
	 * Search order is dock, then pages, then itemList, and the first match wins. A component
	 * stored twice therefore resolves to the dock copy. dockItems and pages must already exist, as
	 * run ensures.
	 */
	private AppItem findItem(Vector itemList, String pkg, String name) {
		for (AppItem item : dockItems) {
			if (item != null) {
				item = findMatch(item, pkg, name);
				if (item != null)
					return item;
			}
		}

		for (Iterator iter = pages.iterator(); iter.hasNext();) {
			for (AppItem item : ((AppItem[]) iter.next())) {
				if (item != null) {
					item = findMatch(item, pkg, name);
					if (item != null)
						return item;
				}
			}
		}

		for (AppItem item : (Vector<AppItem>) itemList) {
			if (item != null) {
				item = findMatch(item, pkg, name);
				if (item != null)
					return item;
			}
		}
		return null;
	}

	/**
	 * Returns true once the item is stored. A non-negative folderId puts the item inside that
	 * folder, and an unknown folder id returns false. Otherwise a negative packedIndex, a dock
	 * column past the dock size, a page column past the grid, or an occupied slot returns false,
	 * and the caller moves the item to overflow. For row 3, column 5, pages are added up to three
	 * and slot 5 of list index 2 is used.
	 */
	final boolean placeItem(long folderId, int packedIndex, HashMap folders,
			AppItem item) {
		// Row 0 is the dock, rows from 1 on are the pages.
		int row = AppDatabase.getHighWord(packedIndex);
		int column = AppDatabase.getLowWord(packedIndex);
		AppItem[] icons;
		if (folderId >= 0) {
			FolderItem folder = (FolderItem) folders.get(folderId);
			if (folder != null) {
				folder.placeItem(row, column, item);
				folder.relayout();
				return true;
			}
		} else {
			if (packedIndex >= 0) {
				if (row == 0) {
					if (column < dockItems.length
							&& dockItems[column] == null) {
						dockItems[column] = item;
						return true;
					}
				} else {
					ensurePages(row);
					icons = (AppItem[]) pages.get(row - 1);
					if (column < icons.length && icons[column] == null) {
						icons[column] = item;
						return true;
					}
				}
			}
		}
		return false;
	}

	private int findEmptySlot(AppItem[] icons) {
		for (int i = 0; i < icons.length; i++) {
			if (icons[i] == null)
				return i;
		}
		return -1;
	}

	@Override
	public void run() {
		HomeScreenController controller = launcher.getModel();
		AppTypeResolver resolver = controller.getTypeResolver();
		// Types must be loaded before the app walk, because ActivityLoadCallback resolves each
		// item's type through the resolver.
		launcher.database.forEachAppType(new ItemLoadCallback(this, resolver));

		Vector overflowItems = new Vector();
		HashMap folderMap = new HashMap();
		Vector unresolvedEntries = new Vector();
		Object[] settingsPlaced = new Object[] { false };
		dockItems = new AppItem[DeviceProfile.dockSize];
		pages = new Vector();
		// Page one always exists, since special apps are later put straight into pages.get(0).
		ensurePages(1);
		for (FolderEntry entry : (Vector<FolderEntry>) launcher.database
				.loadFolders(controller)) {
			if (isCancelled())
				return;

			int indexPacked = entry.location;
			// Entries sharing an id reuse the first folder instance seen.
			FolderItem folder = (FolderItem) folderMap
					.get(((FolderItem) entry.item).id);
			if (folder == null) {
				folder = (FolderItem) entry.item;
			}

			if (!placeItem(-1L, indexPacked, folderMap, folder)) {
				overflowItems.add(folder);
			}
			// Folders are mapped before activities and shortcuts load, so their folderId lookups
			// find them.
			folderMap.put(folder.id, folder);
		}

		PackageManager pm = launcher.getPackageManager();
		launcher.database.forEachApp(new ActivityLoadCallback(this,
				unresolvedEntries, resolver, settingsPlaced, pm, folderMap,
				overflowItems));

		// Without a stored settings row, a default goes to the front of the overflow list; its
		// non-zero type sends it to the first free slot on page one.
		if (!(Boolean) settingsPlaced[0]) {
			overflowItems.insertElementAt(createSettingsItem(null), 0);
		}

		IconLoader iconLoader = controller.getIconLoader();
		launcher.database.forEachShortcut(new IconLoadCallback(this, iconLoader,
				folderMap, overflowItems));

		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> activities = pm.queryIntentActivities(mainIntent, 0);

		if (activities != null) {

			for (ResolveInfo resolveInfo : activities) {
				if (isCancelled())
					return;

				String pkg = resolveInfo.activityInfo.applicationInfo.packageName;
				String name = resolveInfo.activityInfo.name;
				// The launcher's own activity is never added.
				if (pkg.equals(launcher.getPackageName())
						&& name.equals(launcher.getClass().getName())) {
					continue;
				}

				// Components stored with a negative location were set aside by
				// ActivityLoadCallback and are skipped here entirely.
				boolean exists = false;
				Iterator unresolvedItr = unresolvedEntries.iterator();
				while (unresolvedItr.hasNext()) {
					String[] compParts = (String[]) unresolvedItr.next();
					if (compParts[0].equals(pkg) && compParts[1].equals(name)) {
						exists = true;
						break;
					}
				}

				// A known component has pending cleared, so items still pending afterwards are
				// those missing from the launcher query; a new component is appended to overflow.
				if (!exists) {
					AppItem activity = findItem(overflowItems, pkg, name);
					if (activity != null) {
						activity.pending = false;
					} else {
						overflowItems.add(launcher.createAppItem(resolveInfo,
								pm, false));
					}
				}
			}
			unresolvedEntries.clear();

			for (FolderItem folder : (Collection<FolderItem>) folderMap
					.values()) {
				Page grid;
				Iterator folderPages = folder.iterator();
				while (folderPages.hasNext()) {
					grid = (Page) folderPages.next();
					grid.isMessed();
					grid.setMessed(false);
				}
				// Folder pages are marked not messed before the folder compacts its items.
				folder.compactItems();
			}
			folderMap.clear();
			// On first load the dock receives special icons, then dock positions are rewritten
			// consecutively: items in columns 0 and 2 are saved as slots 0 and 1, while the array
			// keeps its gaps.
			if (launcher.database.isFirstLoad()) {
				DockBar dock = launcher.getDockBar();
				dock.splitSpecialIcons(overflowItems, dockItems, resolver,
						launcher.database);
				launcher.database.beginTransaction();
				try {
					int slotIndex = 0;
					for (int column = 0; column < dockItems.length; column++) {
						AppItem item = dockItems[column];
						if (item != null) {
							launcher.database.setItemLocation(item,
									AppDatabase.packShorts(0, slotIndex));
							slotIndex++;
						}
					}
					launcher.database.setTransactionSuccessful();

				} finally {
					launcher.database.endTransaction();
				}
			}

			// A cancellation return inside this loop skips setTransactionSuccessful, while the
			// finally still ends the transaction.
			launcher.database.beginTransaction();
			try {
				int pageIndex = 1;
				Iterator iconIterator = overflowItems.iterator();
				while (iconIterator.hasNext()) {
					AppItem iconNext = (AppItem) iconIterator.next();
					if (isCancelled())
						return;
					if (iconNext != null) {
						String pkg = iconNext.getPackageName();
						String name = iconNext.getClassName();
						int indexPacked = -1;
						AppItem[] icons;
						// Special apps go to the first page while it has room.
						if (!(iconNext instanceof ShortcutItem)
								&& !(iconNext instanceof FolderItem)
								&& ((iconNext.type != 0)
										|| resolver.isDockPackage(pkg)
										|| resolver.isPinnedPackage(pkg)
										|| resolver.isPinnedComponent(pkg, name)
										|| resolver.isOwnPackage(pkg))) {
							icons = (AppItem[]) pages.get(0);
							int emptySlot = findEmptySlot(icons);
							if (emptySlot >= 0) {
								indexPacked = AppDatabase.packShorts(1,
										emptySlot);
								icons[emptySlot] = iconNext;
							}
						}

						if (indexPacked < 0) {
							// pageIndex carries over between items, so the scan resumes at the
							// last page that had room; it starts at list index 1, leaving page one
							// to special apps.
							int pageNum = pageIndex;
							while (pageNum < pages.size()) {
								AppItem[] icons2 = (AppItem[]) pages
										.get(pageNum);
								int emptySlot = findEmptySlot(icons2);
								if (emptySlot >= 0) {
									// List index pageNum is stored as row pageNum + 1, because row
									// 0 is the dock.
									indexPacked = AppDatabase.packShorts(
											pageNum + 1, emptySlot);
									icons2[emptySlot] = iconNext;
									pageIndex = pageNum;
									break;
								}
								pageNum++;
								pageIndex = pageNum;
							}
						}

						// No free slot anywhere: open a new page.
						if (indexPacked < 0) {
							addPage()[0] = iconNext;
							// The new page sits at list index size - 1 and is stored as row size;
							// later items continue from it.
							indexPacked = AppDatabase.packShorts(
									pages.size(), 0);
							pageIndex = pages.size() - 1;
						}
						launcher.database.setItemLocation(iconNext,
								indexPacked);

						// Titles are saved for plain apps only, not folders or shortcuts.
						if ((iconNext.type >= 0)
								&& !(iconNext instanceof FolderItem)
								&& !(iconNext instanceof ShortcutItem)) {
							launcher.database.updateAppTitle(
									iconNext.getPackageName(),
									iconNext.getClassName(), iconNext.title
											.toString(), iconNext.type);
						}
					}
				}
				launcher.database.setTransactionSuccessful();
			} finally {
				launcher.database.endTransaction();
			}
			overflowItems.clear();

			for (int i = 0; i < dockItems.length; i++) {
				if (isCancelled())
					return;
				AppItem item = dockItems[i];
				if (item != null)
					item.loadIcon(iconLoader);
			}

			// With animate, every page's icons load; otherwise only the page at index initialPage
			// - 1 loads.
			this.initialPage = Math.min(this.initialPage, pages.size());
			int startPage = 0;
			int stopPage = 0;

			if (animate) {
				startPage = 0;
				stopPage = pages.size();
			} else {
				startPage = this.initialPage - 1;
				stopPage = this.initialPage;
			}

			// With animate, pages from list index 3 on are loaded and their icons released
			// straight away; a single non-animated page never reaches that limit.
			for (int pageIdx = startPage; pageIdx < stopPage; pageIdx++) {
				AppItem[] iconArray = (AppItem[]) pages.get(pageIdx);
				for (int iconIdx = 0; iconIdx < iconArray.length; iconIdx++) {
					if (isCancelled())
						return;
					AppItem item = iconArray[iconIdx];
					if (item != null) {
						item.loadIcon(iconLoader);
						if (pageIdx >= (startPage + 3)) {
							item.releaseIcon();
						}
					}
				}
			}
			// Hands the results to the main thread, where FinishLoadTask binds or finishes.
			launcher.handler.post(completeTask);
		}
	}

	private void ensurePages(int total) {
		while (pages.size() < total) {
			addPage();
		}
	}

	private AppItem[] addPage() {
		AppItem[] page = new AppItem[DeviceProfile.gridRows
				* DeviceProfile.gridColumns];
		pages.add(page);
		return page;
	}

	/**
	 * Runs on the main thread from FinishLoadTask. It creates one PageSlots view per page array,
	 * hidden while useIconCache is set, and registers the package receivers only after the content
	 * exists. The scroll restore is queued on the scroll view rather than run directly.
	 */
	final void bindPages() {
		DockBar dock = launcher.getDockBar();
		PageIndicator indicator = launcher.pageIndicator;
		dock.setIcons(dockItems);
		dock.setMessed(false);
		indicator.setPageCount(pages.size());
		indicator.setCurrentPage(0);
		int pageWidth = launcher.pageWidth;

		for (int i = 0; i < pages.size(); i++) {
			AppItem[] iconArray = (AppItem[]) pages.get(i);
			PageSlots grid = new PageSlots(launcher);
			launcher.initPage(grid);
			grid.setIcons(iconArray);
			grid.setMessed(false);
			grid.setPadding(0, launcher.profile.contentTop, 0, 0);
			if (Application.useIconCache)
				grid.setVisibility(View.INVISIBLE);
			launcher.scrollContainer.addContent(grid);
		}

		BitmapUtils.memoryManager = launcher.memoryManager;
		launcher.packageReceiver.register();
		launcher.externalAppReceiver.register();
		launcher.schedulePendingCheck();

		PageScrollView scrollView = launcher.scrollContainer;
		scrollView
				.post(new PageRestoreTask(this, scrollView, pageWidth));
		dock.invalidate();
	}

	@SuppressLint("NewApi")
	void fadeOutAndFinish(LauncherActivity launcher2) {

		// The folder-open state is read before the container is hidden and is carried through to
		// LauncherFinishTask.
		boolean visible = launcher2.isFolderOpen();
		launcher2.springboardContainer.setVisibility(View.INVISIBLE);

		if (!animate) {
			finishLoading(launcher2, visible);
		} else {
			// Both branches fade the logo panel and reach finishLoading when the fade ends.
			if (Application.useIconCache) {
				ObjectAnimator fadeOut = ObjectAnimator.ofFloat(
						launcher2.logoPanel, "alpha", 0f);
				fadeOut.addListener(new FadeOutListener(this, launcher2,
						visible));
				fadeOut.setDuration(400);
				fadeOut.start();
			} else {
				Animation fadeOut = AnimationUtils.loadAnimation(
						launcher2.getApplicationContext(), R.anim.fade_out);
				fadeOut.setAnimationListener(new FadeOutAnimationListener(this,
						launcher2, visible));
				launcher2.logoPanel.startAnimation(fadeOut);
			}
		}
	}

	final void finishLoading(LauncherActivity launcher2, boolean visible) {
		launcher2.pendingTask = null;
		launcher2.getModel().onDockLoaded();
		launcher2.frame.removeView(launcher2.logoPanel);
		launcher2.logoPanel = null;
		Runnable finisher = new LauncherFinishTask(this, visible,
				launcher2);
		// When connectStatusBar returns true the finisher waits until after layout; otherwise it
		// runs at once.
		if (launcher2.getModel().connectStatusBar()) {
			launcher2.postAfterLayout(finisher);
		} else {
			finisher.run();
		}
	}

	public void cancel() {
		this.cancelled = true;
	}

	final boolean isCancelled() {
		// Also true once the activity is finishing, so loading stops without cancel() being
		// called.
		return launcher.isFinishing() || cancelled;
	}
}
