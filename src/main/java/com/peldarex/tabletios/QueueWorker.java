/*
 * Runs TaskQueue.drain on a background thread. Afterwards, on the main thread, it clears
 * queue.worker if nothing is pending, or starts a new worker for tasks added while it was
 * draining. Once cancel has been called, no new worker is started.
 */
package com.peldarex.tabletios;

import android.os.AsyncTask;

import iandroid.concurrent.TaskExecutor;

class QueueWorker extends AsyncTask {
    final TaskQueue queue;

    QueueWorker(TaskQueue queue) {
        this.queue = queue;
    }

    protected Object doInBackground(Object... params) {
        queue.drain();
        return null;
    }

    protected void onPostExecute(Object unused) {
        if (!queue.cancelled) {
            synchronized(queue.pending) {
                if (queue.pending.isEmpty()) {
                    queue.worker = null;
                } else {
                    queue.worker = new QueueWorker(queue);
                    TaskExecutor.execute(queue.worker);
                }

            }
        }
    }
}
