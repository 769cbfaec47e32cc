/*
 * Takes a snapshot of one page's items when it is built. When run, it stores each item's location
 * as the page index packed with its slot, all inside one database transaction. equals compares
 * only the page index, so TaskQueue swaps a pending task for the same page with the newer
 * snapshot.
 */
package com.peldarex.tabletios;

import com.peldarex.tabletios.items.AppItem;

class IconRenderTask extends RenderTask {
    final TaskQueue owner;

    public IconRenderTask(TaskQueue queue, Page page, int index) {
        super(queue);
        owner = queue;
        page.collectItems(this.items, false);
        this.index = index;
    }

    void execute() {
        owner.host.beginTransaction();

        try {
            int i = 0;

            for(int nsub = this.items.size(); i < nsub; ++i) {
                AppItem child = (AppItem)this.items.get(i);
                owner.host.setItemLocation(child, AppDatabase.packShorts(this.index, i));
            }

            owner.host.setTransactionSuccessful();
        } finally {
            owner.host.endTransaction();
        }

    }

    public boolean equals(Object o) {
        return o instanceof IconRenderTask && ((IconRenderTask)o).index == this.index;
    }
}
