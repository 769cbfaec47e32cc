/*
 * Queues database writes for pages flagged as messed and runs them away from the calling thread.
 * enqueuePage clears each flag as it queues the page, and also queues messed pages of any folder
 * on that page. pending is guarded by its own lock. At most one QueueWorker is recorded at a time,
 * and it restarts itself while tasks remain.
 */
package com.peldarex.tabletios;

import com.peldarex.tabletios.items.AppItem;
import com.peldarex.tabletios.items.FolderItem;

import iandroid.concurrent.TaskExecutor;

import java.util.Vector;

public class TaskQueue {
    AppDatabase host;
    boolean cancelled = false;
    QueueWorker worker;
    /**
     * Tasks in FIFO order; a task equal to a queued one replaces it in place instead of adding
     * another entry.
     */
    Vector pending;

    public TaskQueue(AppDatabase host) {
        this.host = host;
        this.pending = new Vector();
    }

    public void enqueuePage(Page page, int index) {
        if (page.isMessed()) {
            page.setMessed(false);
            this.enqueue(new IconRenderTask(this, page, index));
        }

        int i = 0;

        for(int nsub = page.getCount(); i < nsub; ++i) {
            AppItem child = page.getItem(i);
            if (child != null && child instanceof FolderItem) {
                this.enqueueFolder((FolderItem)child);
            }
        }

    }

    private void enqueueFolder(FolderItem folder) {
        int i = 0;

        for(int n = folder.getPageCount(); i < n; ++i) {
            Page page = folder.getPage(i);
            if (page.isMessed()) {
                page.setMessed(false);
                this.enqueue(new PageRenderTask(this, page, folder.id, i));
            }
        }

    }

    /**
     * Blocks until the current worker finishes, swallowing anything it throws, then drains the
     * rest on the calling thread. The cancelled flag stops the worker from restarting.
     */
    public void cancel() {
        this.cancelled = true;
        if (this.worker != null) {
            try {
                this.worker.get();
            } catch (Throwable ignored) {
            }

            this.worker = null;
        }

        this.drain();
    }

    private void enqueue(RenderTask task) {
        boolean added = false;
        synchronized(this.pending) {
            for(int i = 0; i < this.pending.size(); ++i) {
                if (task.equals(this.pending.get(i))) {
                    this.pending.set(i, task);
                    added = true;
                    break;
                }
            }

            if (!added) {
                this.pending.add(task);
            }

            // Only starts a worker when none is recorded; a running one picks the task up through
            // drain's loop or the restart in onPostExecute.
            if (this.worker == null) {
                this.worker = new QueueWorker(this);
                TaskExecutor.execute(this.worker);
            }

        }
    }

    final void drain() {
        while(true) {
            RenderTask task;
            synchronized(this.pending) {
                if (this.pending.isEmpty()) {
                    return;
                }

                // Tasks are removed under the lock but executed outside it, so enqueue is not
                // blocked while the database writes run.
                task = (RenderTask)this.pending.remove(0);
            }

            if (task != null) {
                task.execute();
            }
        }
    }

}
