/*
 * Contract for the screen that hosts the launcher. It covers paging and scrolling, page slots and
 * the dock, edit, drag, lock and paging switches, title editing, theme mode, and refresh hooks for
 * the pages, indicator, dock and overlay. Scrolling comes in two forms: animateScrollTo targets a
 * page, and animateScrollBy moves by a number of pages. Both take a velocity and a Runnable.
 */
package com.peldarex.tabletios;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.peldarex.tabletios.drag.DragController;
import com.peldarex.tabletios.items.FolderItem;
import com.peldarex.tabletios.paging.PageSlots;

public interface LauncherHost
{

	public abstract String getLabel();

	public abstract void reset();

	public abstract PageSlots getPageAt(int i);

	public abstract void animateScrollTo(float velocity, int page, Runnable after);

	public abstract void setWallpaper(Drawable drawable);

	public abstract void addItem(FolderItem folder, FolderSpec spec, Runnable after);

	public abstract void setTitle(String title);

	public abstract void setLocked(boolean locked);

	public abstract int getPageCount();

	public abstract int indexOfPage(PageSlots pageSlots);

	public abstract void animateScrollBy(float velocity, int pages, Runnable after);

	public abstract void setCurrentPage(int page);

	public abstract PageSlots getCurrentPageView();

	public abstract void refresh();

	public abstract void setEditMode(boolean editing);

	public abstract boolean isPageLocked(int page);

	public abstract int getColumnCount();

	public abstract void setDragEnabled(boolean enabled);

	public abstract void setColumns(int columns);

	public abstract int getRowCount();

	public abstract int getDockCount();

	public abstract DockBar getDockBar();

	public abstract boolean isFirstRun();

	public abstract void onRestart();

	public abstract DragController getDragLayer();

	public abstract int getLoadedCount();

	public abstract boolean isBusy();

	public abstract boolean isSearching();

	public abstract Activity getActivity();

	public abstract void startLoading();

	public abstract ConfigProvider getFolderController();

	public abstract int getOrientation();

	public abstract PageSlots getSpareCell();

	public abstract PageSlots addPage();

	public abstract void removePage(int page);

	public abstract int getCurrentPageIndex();

	public abstract int getPageWidth();

	public abstract int getScrollX();

	public abstract boolean isPageVisible(int page);

	public abstract int getViewMode();

	public abstract boolean canLaunch();

	public abstract boolean isDropLocked();

	public abstract void onEditModeFinished();

	public abstract void refreshPages();

	public abstract void refreshIndicator(boolean current);

	public abstract void refreshDock();

	public abstract void refreshOverlay();

	public abstract void setOverlayVisible(boolean visible);

	public abstract String getEditedTitle();

	public abstract void resetTitle(String title);

	public abstract void setPagingEnabled(boolean enabled);

	public abstract void setThemeMode(int mode);
}
