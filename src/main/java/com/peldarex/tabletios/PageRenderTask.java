/*
 * Takes a snapshot of one folder page's items when built. When run, it assigns each item to the
 * folder id, with the page index and slot packed into one value. All writes happen in one
 * transaction, and setTransactionSuccessful is reached only if every write returns. equals matches
 * folder id and page index together, so TaskQueue swaps a queued task for the same folder page
 * with the newer snapshot.
 */
package com.peldarex.tabletios;

import com.peldarex.tabletios.items.AppItem;

class PageRenderTask extends RenderTask {
    private long folderId;
    final TaskQueue owner;

    public PageRenderTask(TaskQueue queue, Page page, long folderId, int index) {
        super(queue);
        owner = queue;
        page.collectItems(this.items, false);
        this.folderId = folderId;
        this.index = index;
    }

    void execute() {
        owner.host.beginTransaction();

        try {
            int i = 0;

            for(int nsub = this.items.size(); i < nsub; ++i) {
                AppItem child = (AppItem)this.items.get(i);
                owner.host.setItemFolder(child, this.folderId, AppDatabase.packShorts(this.index, i));
            }

            owner.host.setTransactionSuccessful();
        } finally {
            owner.host.endTransaction();
        }

    }

    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof PageRenderTask) {
            PageRenderTask t = (PageRenderTask)o;
            if (t.folderId == this.folderId && t.index == this.index) {
                result = true;
            }
        }

        return result;
    }

}
