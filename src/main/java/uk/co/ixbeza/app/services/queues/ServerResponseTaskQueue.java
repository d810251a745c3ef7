/*
 * Keeps ServerResponseTask entries in a tape file queue, serialized with Gson, in the app's files
 * directory. It hands ServerResponseTaskService work whenever the queue has entries: at
 * construction if tasks remain on disk, and after every add. The service only peeks tasks and
 * removes the head after a successful send, so entries stay stored until the server accepts them.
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

import uk.co.ixbeza.app.services.ServerResponseTaskService;

public class ServerResponseTaskQueue extends TaskQueue<ServerResponseTask> {
    private static final String FILENAME = "server_response_task_queue";

    private final Context context;

    /**
     * Private, so instances come from create. Tasks left from an earlier run start the service
     * right away.
     */
    private ServerResponseTaskQueue(ObjectQueue<ServerResponseTask> delegate, Context context) {
        super(delegate);
        this.context = context;

        if (size() > 0) {
            startService();
        }
    }

    private void startService() {
        ServerResponseTaskService.enqueueWork(context, new Intent(context, ServerResponseTaskService.class));
    }

    /**
     * The entry is stored before the service is given work, so the service's peek can find it.
     */
    @Override public void add(ServerResponseTask entry) {
        super.add(entry);
        startService();
    }

    @Override public void remove() {
        super.remove();
    }

    public static ServerResponseTaskQueue create(Context context, Gson gson) {
        // We can use GSON to serialize/deserialize our class to disk.
        Converter<ServerResponseTask> fileConverter = new GsonConverter<>(gson, ServerResponseTask.class);
        // The file name is fixed, so pending responses survive app restarts.
        File queueFile = new File(context.getFilesDir(), FILENAME);
        ObjectQueue<ServerResponseTask> delegate;
        try {
            delegate = new FileObjectQueue<>(queueFile, fileConverter);
        } catch (IOException e) {
            // A queue file that cannot be opened makes create throw this unchecked exception.
            throw new RuntimeException("Unable to create file queue.", e);
        }

        return new ServerResponseTaskQueue(delegate, context);
    }
}
