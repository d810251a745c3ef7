/*
 * Uploads queued file tasks one at a time from a queue shared through GameManager. Each call to
 * executeNext peeks at the head task, hands it this service's context and REST client, and runs it
 * with this service as its callback. The callbacks decide the head's fate: success and empty file
 * remove it and move on, while failure keeps it and retries after a delay. The running flag keeps
 * a second task from starting while one is in flight, and the static shouldContinue flag lets the
 * loop stop the service instead of starting more work.
 */
package uk.co.ixbeza.app.services;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.MyServiceImpl;

import uk.co.ixbeza.app.data.network.RESTClient;
import uk.co.ixbeza.app.data.network.RESTService;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.services.queues.FileUploadTask;
import uk.co.ixbeza.app.services.queues.FileUploadTaskQueue;

public class FileUploadTaskService extends MyServiceImpl implements FileUploadTask.Callback {
    /**
     * Static and volatile, so one flag covers every instance and threads see each other's writes;
     * when false, executeNext stops the service instead of running the next task.
     */
    public static volatile boolean shouldContinue = true;
    private static final String TAG = FileUploadTaskService.class.getSimpleName();
    private static final int JOB_ID = 5678;
    /**
     * Retry delay in milliseconds, 10 * 1000 = 10000, used only by onFailure.
     */
    private static final int DELAY = 10 * 1000;

    private int processed = 0;

    private RESTService restService;
    FileUploadTaskQueue queue;
    /**
     * True while a task is executing; each callback clears it before calling executeNext, so only
     * one upload is in flight at a time.
     */
    private boolean running;

    @Override
    public void onCreate() {
        super.onCreate();
        restService = RESTClient.getClient().create(RESTService.class);
        queue = GameManager.getInstance(this).getFileUploadQueue();
        Log.i(TAG, "FileUploadTaskService starting!");
    }

    public static void enqueueWork(Context context, Intent work) {
        // Delegates to the inherited enqueueWork overload with this class and its fixed JOB_ID.
        enqueueWork(context, FileUploadTaskService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        executeNext();
    }

    private void executeNext() {
        if (!FileUploadTaskService.shouldContinue) {
            stopSelf();
            return;
        }

        // A call that arrives while a task is still running is dropped; the running task's
        // callback drives the next step.
        if (running) return;

        // peek leaves the task at the head, so a failed upload is still there to retry and a
        // finished one is removed only by its callback.
        FileUploadTask t = queue.peek();
        if (t != null) {
            running = true;
            t.setContextAndRestClient(this, restService);
            t.execute(this);
        }else{
            // An empty queue ends the service; new work needs another enqueueWork.
            stopSelf();
        }
    }

    // callback from the upload task
    @Override
    public void onSuccess() {
        running = false;
        ++processed;
        // Removes the head, which is the task just completed because nothing else starts while
        // running is set.
        queue.remove();
        executeNext();
    }

    @Override
    public void onFailure() {
        if (!FileUploadTaskService.shouldContinue) {
            stopSelf();
        }
        running = false;
        Log.d(TAG, "Upload failed, rescheduling");
        // The failed task was never removed, so executeNext picks the same task again after DELAY.
        new Handler(Looper.getMainLooper()).postDelayed(this::executeNext, DELAY);
    }

    @Override
    public void emptyFile() {
        if (!FileUploadTaskService.shouldContinue) {
            stopSelf();
        }
        running = false;
        Log.d(TAG, "Upload failed, empty file, stop upload");
        queue.remove(); // so we do not fill our upload queue with bad files
        executeNext();
    }

    @Override
    public void onDestroy() {
        if (!FileUploadTaskService.shouldContinue) {
            stopSelf();
        }
    }

}
