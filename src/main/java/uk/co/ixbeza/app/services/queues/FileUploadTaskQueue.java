/*
 * Keeps FileUploadTask entries in a tape file queue, serialized with Gson, in the app's files
 * directory. It makes sure FileUploadTaskService is handed work whenever the queue has entries: at
 * construction if tasks remain from an earlier run, and after every add.
 */
package uk.co.ixbeza.app.services.queues;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.squareup.tape.FileObjectQueue;
import com.squareup.tape.FileObjectQueue.Converter;
import com.squareup.tape.ObjectQueue;
import com.squareup.tape.TaskQueue;

import java.io.File;
import java.io.IOException;

import uk.co.ixbeza.app.services.FileUploadTaskService;

public class FileUploadTaskQueue extends TaskQueue<FileUploadTask> {
    private static final String FILENAME = "file_upload_task_queue";

    private final Context context;

    /**
     * Private, so instances come from create. A non-empty queue here means tasks remain on disk,
     * and the service is started to drain them.
     */
    private FileUploadTaskQueue(ObjectQueue<FileUploadTask> delegate, Context context) {
        super(delegate);
        this.context = context;

        if (size() > 0) {
            startService();
        }
    }

    private void startService() {
        FileUploadTaskService.enqueueWork(context, new Intent(context, FileUploadTaskService.class));
    }

    /**
     * The task is written to the file first, then the service is given work, so the service finds
     * it when it reads the queue.
     */
    @Override public void add(FileUploadTask entry) {
        super.add(entry);
        startService();
    }

    @Override public void remove() {
        super.remove();
    }

    public static FileUploadTaskQueue create(Context context, Gson gson) {
        // We can use GSON to serialize/deserialize our class to disk.
        Converter<FileUploadTask> fileConverter = new GsonConverter<>(gson, FileUploadTask.class);
        // The file name is fixed, so the same file is reopened and queued uploads survive app
        // restarts.
        File queueFile = new File(context.getFilesDir(), FILENAME);
        ObjectQueue<FileUploadTask> delegate;
        try {
            delegate = new FileObjectQueue<>(queueFile, fileConverter);
        } catch (IOException e) {
            // The IOException is wrapped unchecked, so a file that cannot be opened makes create
            // throw.
            throw new RuntimeException("Unable to create file queue.", e);
        }

        return new FileUploadTaskQueue(delegate, context);
    }
}
