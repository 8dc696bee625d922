/*
 * Keeps the page managers for each display, a queue of page tasks and a list of loads waiting for
 * a window. These static fields are shared by every window. TASKS and PENDING are only touched
 * inside posts to the UI handler, which keeps them on one thread. MANAGERS is guarded by the class
 * lock, because windows may register or release managers from elsewhere. A window provider should
 * be set before loading onto a display that has no window yet.
 */
package com.milelio.core.page;

import android.os.Bundle;
import android.util.SparseArray;

import com.milelio.common.log.MaxUILogger;
import com.milelio.core.engine.MaxThreadGroup;
import com.milelio.core.monitor.MaxExceptionMonitor;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Loads and closes pages on displays (0 main screen, 1 sub screen). Each window registers a page
 * manager for its display; the newest window of a display takes its pages. Page work runs as tasks
 * on the UI thread, one at a time: a task ends by calling handlerNext with itself, which starts the
 * next one. A page loaded on a display with no window waits until the window provider has made one.
 */
public class MaxPageService {

    /**
     * Makes the window of a display on demand (the sub screen's presentation).
     */
    public interface MaxWindowProvider {
        /**
         * windowType receives the display id of the load that found no window.
         */
        void createWindow(int windowType);
    }

    /**
     * Managers per display in creation order; the last one is current. releaseManager removes it,
     * so the previous window's manager becomes current again.
     */
    private static final SparseArray<LinkedList<MaxPageManager>> MANAGERS = new SparseArray<>();
    /**
     * The head of the queue is the task currently running; the tasks behind it wait.
     */
    private static final LinkedList<Runnable> TASKS = new LinkedList<>();
    /**
     * Each entry is {displayId, bundle}, kept in the order the loads arrived.
     */
    private static final List<Object[]> PENDING = new ArrayList<>();
    /**
     * If no provider is set, a pending load waits until some window calls onMaxBaseWindowCreate.
     */
    private static MaxWindowProvider windowProvider;

    public static void setMaxWindowProvider(MaxWindowProvider provider) {
        windowProvider = provider;
    }

    public static synchronized MaxPageManager createPageManager(int displayId, MaxBaseWindow window) {
        LinkedList<MaxPageManager> list = MANAGERS.get(displayId);
        if (list == null) {
            list = new LinkedList<>();
            MANAGERS.put(displayId, list);
        }
        MaxPageManager manager = new MaxPageManager(displayId, window);
        list.add(manager);
        return manager;
    }

    public static synchronized MaxPageManager getPageManager(int displayId) {
        LinkedList<MaxPageManager> list = MANAGERS.get(displayId);
        return list == null ? null : list.peekLast();
    }

    /**
     * Destroys the pages of the display's newest window and forgets its manager; with closeWindow
     * the window is closed too.
     */
    public static void releaseManager(int displayId, boolean closeWindow) {
        MaxPageManager manager;
        // Only the removal is locked; releasing pages and closing the window happen outside the
        // lock.
        synchronized (MaxPageService.class) {
            LinkedList<MaxPageManager> list = MANAGERS.get(displayId);
            manager = list == null ? null : list.pollLast();
        }
        if (manager != null) {
            manager.release();
            if (closeWindow) {
                manager.getMaxBaseWindow().closeWindow();
            }
        }
    }

    /**
     * A window was made (or could not be): the loads waiting for it go to their displays.
     */
    public static void onMaxBaseWindowCreate() {
        MaxThreadGroup.getUIHandler().post(() -> {
            // Copied and then cleared, so a load that again finds no window is added to a fresh
            // list rather than to the one being iterated.
            List<Object[]> pending = new ArrayList<>(PENDING);
            PENDING.clear();
            for (Object[] load : pending) {
                int displayId = (Integer) load[0];
                // A load whose display still has no manager is logged and dropped.
                if (getPageManager(displayId) != null) {
                    load(displayId, (MaxPageBundle) load[1]);
                } else {
                    MaxUILogger.e("MaxPageService: no window for display " + displayId);
                }
            }
        });
    }

    public static void load(int displayId, MaxPageBundle bundle) {
        submit(new Runnable() {
            @Override
            public void run() {
                MaxPageManager manager = getPageManager(displayId);
                if (manager == null) {
                    // The task ends before the provider is called, so other queued tasks are not
                    // held up while the window is being made.
                    PENDING.add(new Object[]{displayId, bundle});
                    handlerNext(this);
                    if (windowProvider != null) {
                        windowProvider.createWindow(displayId);
                    }
                    return;
                }
                // The manager's stack now owns ending this task.
                manager.load(bundle, this);
            }
        });
    }

    /**
     * Closes the page of the display with this id; result goes to the page that opened it.
     */
    public static void close(int displayId, int pageId, Bundle result) {
        submit(new Runnable() {
            @Override
            public void run() {
                MaxPageManager manager = getPageManager(displayId);
                if (manager != null) {
                    manager.close(pageId, result);
                }
                // A close always ends its own task, even when the display has no manager.
                handlerNext(this);
            }
        });
    }

    public static void submit(Runnable task) {
        // A new task starts right away only if the queue was empty. Otherwise it waits for
        // handlerNext from the task ahead of it.
        MaxThreadGroup.getUIHandler().post(() -> {
            TASKS.add(task);
            if (TASKS.size() == 1) {
                run(task);
            }
        });
    }

    public static void handlerNext(Runnable task) {
        MaxThreadGroup.getUIHandler().post(() -> {
            // Only ending the head task starts the next one. For example, with queue [A, B],
            // handlerNext(A) removes A and runs B, while a second handlerNext(A) finds B at the
            // head and changes nothing.
            boolean wasHead = TASKS.peek() == task;
            TASKS.remove(task);
            if (wasHead && !TASKS.isEmpty()) {
                run(TASKS.peek());
            }
        });
    }

    private static void run(Runnable task) {
        try {
            task.run();
        } catch (Exception e) {
            // A thrown Exception ends the task so the queue keeps moving. Errors are not caught.
            MaxExceptionMonitor.onException(e);
            handlerNext(task);
        }
    }
}
