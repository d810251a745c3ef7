/*
 * Shares one fixed-size thread pool across the app and offers helpers to name the current thread
 * and log its identity. The pool is built on first request and built again on the next request
 * after closeOffThreadPool has shut it down and cleared it.
 */
package uk.co.ixbeza.app.utils;

import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class ThreadManager {

    private static ThreadPoolExecutor threadPoolExecutor;

    public static synchronized ThreadPoolExecutor getThreadPoolInstance() {
        //Obtain the number of cores, add one then allocate these to the thread pool
        int cores = Runtime.getRuntime().availableProcessors() + 1;
        // Logged on every call, but the size matters only when the pool is built; 4 cores give 5
        // threads.
        Log.i("ThreadManager", "Number of cores plus one = " + cores);

        if (threadPoolExecutor == null) {
            threadPoolExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(cores);
        }
        return threadPoolExecutor;
    }

    public static void closeOffThreadPool() {
        if (threadPoolExecutor != null) {
            // shutdown lets queued tasks finish but rejects new ones, so callers still holding the
            // old reference cannot submit more.
            threadPoolExecutor.shutdown();
            threadPoolExecutor = null;
        }
    }

    public static void setThreadId(String name) {
        Thread.currentThread().setName(name);
    }

    public static long getThreadId() {
        return Thread.currentThread().getId();
    }

    public void setThreadId() {
        Thread.currentThread().setName("POOOOL");
    }

    private static String getThreadSignature() {
        Thread thread = Thread.currentThread();
        long id = thread.getId();
        String name = thread.getName();
        long priority = thread.getPriority();
        String gname = thread.getThreadGroup().getName();
        // E.g. "main:(id)1:(priority)5:(group)main".
        return (name
                + ":(id)" + id
                + ":(priority)" + priority
                + ":(group)" + gname);
    }

    public static void logThreadSignature(String TAG) {
        Log.d(TAG, getThreadSignature());
    }
}
