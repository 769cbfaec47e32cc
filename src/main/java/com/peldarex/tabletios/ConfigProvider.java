/*
 * Runs the open folder on the home screen: open() copies the folder's items into fresh page views
 * and starts the grow animation, and close() writes the pages back, saves and starts the shrink
 * animation. activity.screenState records the phase: 3 while opening, 5 once open, 4 while closing
 * and 0 after finishClose. onFolderAnimationEnd moves 3 to 5, or finishes a close from 4. folder
 * and homePage stay set until finishClose, so a second open() is refused until a close has fully
 * ended.
 */
package com.peldarex.tabletios;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.peldarex.tabletios.items.AppItem;
import com.peldarex.tabletios.items.FolderItem;
import com.peldarex.tabletios.paging.PageEventListener;
import com.peldarex.tabletios.paging.PageScrollView;
import com.peldarex.tabletios.paging.PageSlots;

import java.util.Iterator;

/**
 * The open folder: one PageSlots view per page of the folder, shown in the activity's folder
 * scroll view under the folder's title. While it is open these views hold the folder's items;
 * updateLayout writes them back into the folder's pages. Opening and closing run through
 * AnimationOpenFolder, whose end comes back here.
 */
public class ConfigProvider implements PageContainer, FolderListener, PageEventListener {
	final LauncherActivity activity;
	final PageScrollView scrollView;
	final LinearLayout pagesLayout;
	private final PageIndicator indicator;

	private FolderItem folder;
	private PageSlots homePage;
	private int homeIndex;
	private boolean open;
	private Runnable closeAction;

	public ConfigProvider(LauncherActivity activity) {
		this.activity = activity;
		scrollView = activity.folderScrollContainer;
		pagesLayout = activity.folderPages;
		indicator = activity.folderIndicator;
		scrollView.setEventListener(this);
		activity.folderTitle.setOnKeyListener(new EnterKeyListener(activity));
	}

	/**
	 * Shows folder, the item in slot index of page, growing out of its icon.
	 */
	public void open(FolderItem folder, PageSlots page, int index) {
		if (this.folder != null || index < 0)
			return;
		HomeScreenController controller = activity.controller;
		this.folder = folder;
		homePage = page;
		homeIndex = index;
		open = true;
		activity.screenState = 3;

		// Page views of any earlier folder are removed before new ones are built.
		scrollView.clearContent();
		for (int i = 0; i < folder.getPageCount(); i++) {
			Page source = folder.getPage(i);
			PageSlots view = addPage();
			for (int j = 0; j < source.getCount(); j++) {
				// Null slots are skipped, so gaps in the folder close up in the views.
				if (source.getItem(j) != null)
					view.addIcon(source.getItem(j));
			}
		}
		// Editing adds an empty trailing page, which the indicator count below includes.
		if (controller.isEditing())
			startEditing();
		refreshPages();
		indicator.setVisibility(getPageCount() > 1 ? View.VISIBLE : View.GONE);

		activity.refreshOverlay();
		activity.setOverlayVisible(controller.isEditing());
		placePanel(controller.getLayoutConfig());
		// The panel is laid out while hidden, so its pages have their width when it shows.
		activity.folderPanel.setVisibility(View.INVISIBLE);
		activity.springboardContainer.setVisibility(View.INVISIBLE);
		// The animation's first argument runs it backwards, from the open folder to the icon.
		activity.folderAnimation.open(false, page, index, 0, activity.pageIndicator, indicator, activity,
				controller, null, null, null, false, this);
	}

	/**
	 * Puts the items back into the folder and shrinks it into its icon; after runs once it is
	 * closed. A folder left without items is not animated and goes away.
	 */
	public void close(boolean animate, Runnable after) {
		if (!open) {
			if (after != null)
				after.run();
			return;
		}
		HomeScreenController controller = activity.controller;
		open = false;
		closeAction = after;
		// The page on show is passed to the shrink animation so it starts from that page.
		int current = indexOfPage(getActivePage());
		// The title edited in the panel is stored before the layout is written back and saved.
		controller.renameItem(folder, activity.getEditedTitle());
		activity.setOverlayVisible(false);
		updateLayout();
		activity.saveLayout();
		activity.folderPanel.setVisibility(View.GONE);

		activity.folderAnimation.close();
		// The shrink also needs the folder to still be the item at homeIndex of homePage; a folder
		// moved away goes straight to finishClose.
		if (animate && folder.getPageCount() > 0 && homePage.getItem(homeIndex) == folder) {
			activity.screenState = 4;
			activity.folderAnimation.open(true, homePage, homeIndex, current, activity.pageIndicator, indicator,
					activity, controller, null, null, null, false, this);
		} else {
			finishClose();
		}
	}

	@Override
	public void onFolderAnimationEnd(AnimationOpenFolder animation) {
		if (activity.screenState == 3) {
			activity.screenState = 5;
			activity.folderPanel.setBackgroundDrawable(new BitmapDrawable(activity.getResources(),
					animation.getFolderBackground()));
			activity.folderPanel.setVisibility(View.VISIBLE);
			// A scroll x of one page width shows the first page, since getActivePage subtracts one
			// page.
			scrollView.scrollTo(scrollView.getWidth(), 0);
		} else if (activity.screenState == 4) {
			finishClose();
		}
	}

	private void finishClose() {
		activity.folderAnimation.close();
		activity.screenState = 0;
		activity.springboardContainer.setVisibility(View.VISIBLE);
		scrollView.clearContent();
		// A folder whose pages all emptied is taken off its home page and deleted from the
		// database, and the layout is saved again.
		if (folder.getPageCount() == 0) {
			int index = homePage.indexOf(folder);
			if (index >= 0) {
				homePage.takeItem(index);
				homePage.applyLayout();
			}
			activity.database.deleteFolder(folder);
			activity.saveLayout();
		}
		homePage.invalidate();
		folder = null;
		homePage = null;
		// closeAction is cleared before it runs, so it runs once for this close.
		Runnable after = closeAction;
		closeAction = null;
		if (after != null)
			after.run();
	}

	/**
	 * The folder panel sits where the open animation ends: the panel rect of the DeviceProfile,
	 * its pages panelContentTop below its top.
	 */
	private void placePanel(DeviceProfile profile) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) activity.folderPanel.getLayoutParams();
		params.leftMargin = profile.panelLeft;
		params.topMargin = profile.panelTop;
		params.width = profile.panelWidth;
		params.height = profile.panelHeight;
		activity.folderPanel.setLayoutParams(params);
		activity.folderTitle.getLayoutParams().height = profile.panelContentTop;
	}

	/**
	 * Writes the pages shown back into the folder: empty slots and empty pages close up, and
	 * items dragged out are no longer in it.
	 */
	public void updateLayout() {
		if (folder == null)
			return;
		for (int i = 0; i < folder.getPageCount(); i++)
			folder.getPage(i).clear();
		// target advances only past a page that received an item. Example: views [A, empty, B], []
		// and [C] give folder pages {A, B} and {C}.
		int target = 0;
		for (int i = 0; i < getPageCount(); i++) {
			PageSlots page = getPage(i);
			int slot = 0;
			for (int j = 0; j < page.getCount(); j++) {
				AppItem item = page.getItem(j);
				if (item != null)
					folder.placeItem(target, slot++, item);
			}
			if (slot > 0)
				target++;
		}
		folder.compact();
		for (int i = 0; i < folder.getPageCount(); i++)
			folder.getPage(i).setMessed(true);
		folder.rebuild();
		folder.refresh();
		// The folder's icon on the home page is redrawn for the new content.
		homePage.invalidateItem(homeIndex);
	}

	public boolean isOpen() {
		return open;
	}

	public FolderItem getFolder() {
		return folder;
	}

	public View getControlView() {
		return indicator;
	}

	public PageScrollView getScrollView() {
		return scrollView;
	}

	PageSlots addPage() {
		HomeScreenController controller = activity.controller;
		PageSlots page = new PageSlots(activity);
		// Pages use the controller's folder layout, renderer and jiggle, and start in edit mode
		// when the home screen is editing.
		page.bind(controller.getFolderLayout(), controller, controller.getSecondaryRenderer(),
				controller.getJiggle());
		if (controller.isEditing())
			page.startEditing();
		scrollView.addContent(page);
		return page;
	}

	/**
	 * Edit mode adds an empty page to drop on.
	 */
	public void startEditing() {
		for (int i = 0; i < getPageCount(); i++)
			getPage(i).startEditing();
		addPage();
		refreshPages();
	}

	public void stopEditing(boolean mirror) {
		for (int i = 0; i < getPageCount(); i++)
			getPage(i).stopEditing(mirror);
	}

	/**
	 * Pages left without items go away; one page always stays.
	 */
	public void compactPages() {
		// Walking backwards keeps the indexes still to visit valid after a removal; the count
		// check keeps the last page.
		for (int i = getPageCount() - 1; i >= 0 && getPageCount() > 1; i--) {
			PageSlots page = getPage(i);
			page.applyLayout();
			if (page.getCount() == 0) {
				page.release();
				removePage(i);
			}
		}
	}

	public void refreshPages() {
		scrollView.requestRelayout();
		indicator.setPageCount(getPageCount());
		indicator.setCurrentPage(indexOfPage(getActivePage()));
	}

	/**
	 * The page the folder shows, or the one it is scrolling to rest on.
	 */
	public PageSlots getActivePage() {
		int width = scrollView.getWidth();
		// Example: width 1000 and scrollX 2000 give page 1; scrollX 0 gives -1, clamped to page 0.
		int index = width == 0 ? 0 : scrollView.getScrollX() / width - 1;
		return getPage(Math.max(0, Math.min(index, getPageCount() - 1)));
	}

	/**
	 * While the pages scroll, a drop has no page to go to.
	 */
	public boolean isDropLocked() {
		// A width of 0 means the scroll view is not laid out yet.
		return scrollView.getWidth() == 0 || !scrollView.isPageAligned();
	}

	/**
	 * Inserts item at index of the active page, or with index -1 into the first page with room.
	 * A page that gets too full hands its last item on to the next page.
	 */
	public void dropItem(int index, AppItem item) {
		int capacity = activity.controller.getFolderLayout().getCapacity();
		// Index -1 searches from the first page for one below capacity, appending pages until one
		// is found.
		PageSlots page = index < 0 ? null : getActivePage();
		for (int i = 0; page == null; i++) {
			page = i < getPageCount() ? getPage(i) : addPage();
			if (page.getCount() >= capacity)
				page = null;
		}
		// A given index is clamped to the page's count, so a drop past the end appends.
		page.addItem(index < 0 ? page.getCount() : Math.min(index, page.getCount()), item);
		int i = indexOfPage(page);
		// Overflow ripples forward: the last item moves to slot 0 of the next page, which may
		// overflow in turn. Example with capacity 9: inserting into a full page gives 10 items,
		// and the tenth moves to the next page.
		while (page.getCount() > capacity) {
			AppItem last = page.takeItem(page.getCount() - 1);
			// A null taken from the end leaves nothing to move on, and the loop checks the page's
			// count again.
			if (last == null)
				continue;
			i++;
			page = i < getPageCount() ? getPage(i) : addPage();
			page.addItem(0, last);
		}
		refreshPages();
	}

	public PageSlots getPageView(int i) {
		return getPage(i);
	}

	@Override
	public PageSlots getPage(int i) {
		return (PageSlots) scrollView.getContentView(i);
	}

	@Override
	public int getPageCount() {
		return scrollView.getContentCount();
	}

	@Override
	public int indexOfPage(Page page) {
		for (int i = 0; i < getPageCount(); i++) {
			if (getPage(i) == page)
				return i;
		}
		return -1;
	}

	@Override
	public void removePage(int i) {
		scrollView.removeContentAt(i);
		// Snapping needs a laid-out width, so it is skipped before layout.
		if (scrollView.getWidth() > 0)
			scrollView.snapToPage();
	}

	@Override
	public void addItem(AppItem item) {
	}

	@Override
	public void removeItem(AppItem item) {
	}

	/**
	 * The folder's indicator follows its pages.
	 */
	@Override
	public void onPageChanged(int page) {
		indicator.setCurrentPage(page);
	}

	@Override
	public Iterator iterator() {
		return new PageIterator(this);
	}
}
