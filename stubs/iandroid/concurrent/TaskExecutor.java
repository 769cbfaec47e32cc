// Stands in for iandroid.concurrent.TaskExecutor of the maker's helper library (served nowhere).
package iandroid.concurrent;

import android.os.AsyncTask;

public final class TaskExecutor {
	private TaskExecutor() {
	}

	/** Runs the task on the thread pool, so tasks do not wait for one another. */
	public static void execute(AsyncTask task) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[0]);
	}
}
