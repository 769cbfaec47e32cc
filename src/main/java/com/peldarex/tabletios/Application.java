/*
 * Holds process-wide state: a static context so getInstance() works anywhere, a
 * background-priority HandlerThread for tasks sent through postToWorker, weak references to the
 * launcher activity and model, and a map that hands objects between components by integer id.
 * onCreate starts the worker. After stopWorker(), posts and removals are ignored until
 * startWorker() runs again.
 */
package com.peldarex.tabletios;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.SparseArray;

import java.lang.ref.WeakReference;

public class Application extends android.app.Application {

    public static Context appContext;
    /**
     * Read by the folder animation to decide whether to draw a wallpaper snapshot.
     */
    public static boolean useIconCache = false;
    public static boolean scaledMode = false;

    /**
     * Weak references let the activity and model be collected; the getters then return null.
     */
    public WeakReference activityRef;
    private WeakReference modelRef;
    private HandlerThread workerThread;
    private Handler workerHandler;
    /**
     * Objects handed over by id; each stays until takeObject removes it.
     */
    private SparseArray pendingObjects = new SparseArray();

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        PreferenceActivity.applyLocale(this);
        startWorker();
    }

    public void startWorker() {
        // A running worker is quit before a new one replaces it, so restarting leaves only one
        // thread.
        if (workerThread != null)
            workerThread.quit();

        workerThread = new HandlerThread("iLauncher Background Worker", Process.THREAD_PRIORITY_BACKGROUND);
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    public void postToWorker(Runnable task) {
        if (workerHandler != null) {
            workerHandler.post(task);
        }
    }

    public void removeFromWorker(Runnable task) {
        if (workerHandler != null) {
            workerHandler.removeCallbacks(task);
        }
    }

    public void stopWorker() {
        if (workerThread != null) {
            workerThread.quit();
            workerThread = null;
        }
        workerHandler = null;
    }

    public LauncherActivity getActivity() {
        return (activityRef == null) ? null : (LauncherActivity) activityRef.get();
    }

    public HomeScreenController getModel() {
        return (modelRef == null) ? null : (HomeScreenController) modelRef.get();
    }

    public void setModel(HomeScreenController model) {
        this.modelRef = new WeakReference(model);
    }

    public static Application getInstance() {
        return appContext == null ? null : (Application) appContext;
    }

    /**
     * Stores an object under an unused random id and returns that id.
     */
    public int putObject(Object object) {
        // Ids are drawn from [0, Integer.MAX_VALUE) and are never negative, which
        // IconChangerActivity relies on when it treats -1 as no item. The draw repeats until it
        // finds an id with no stored value.
        int id = 0;
        do {
            id = (int) (Math.random() * Integer.MAX_VALUE);
        } while (pendingObjects.get(id) != null);
        pendingObjects.put(id, object);
        return id;
    }

    public Object takeObject(int hashId) {
        // Removes the entry, so each id can be taken once; a repeated or unknown id gives null.
        Object object = pendingObjects.get(hashId);
        pendingObjects.remove(hashId);
        return object;
    }
}
