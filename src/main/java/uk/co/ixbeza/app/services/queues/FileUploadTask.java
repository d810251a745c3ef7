/*
 * Uploads one file to S3 for a step and then queues the matching server response. execute runs on
 * a new background thread. It takes the extension from the file name and asks the REST service for
 * a signed URL with prefix "submission". It then passes the path and signed URL to
 * GameManager.uploadAssetToS3. When the uploader calls onFinish, the step's submitted answers
 * become the returned key, the step is saved, and a ClientResponse carrying a Result is handed to
 * GameManager before onSuccess. The File field is used when present, otherwise the path string; if
 * neither is usable, emptyFile is called.
 */
package uk.co.ixbeza.app.services.queues;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.squareup.tape.Task;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.data.network.RESTService;
import uk.co.ixbeza.app.data.network.models.ClientResponse;
import uk.co.ixbeza.app.data.network.models.Result;
import uk.co.ixbeza.app.data.network.models.SignedUrl;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.utils.AmazonS3Uploader;
import uk.co.ixbeza.app.utils.FirebaseUtils;

/**
 * restService and context start as null and are not set by the constructor, so
 * setContextAndRestClient must be called before execute.
 */
public class FileUploadTask implements Task<FileUploadTask.Callback> {

    private static final long serialVersionUID = 652561641187241621L;
    private static final String TAG = FileUploadTask.class.getSimpleName();
    private static final Handler MAIN_THREAD = new Handler(Looper.getMainLooper());
    private final File file;
    /**
     * Path used only when file is null; the task can be built from either form.
     */
    private final String fileString;
    private final Integer stepId;
    /**
     * stepShared is copied into the Result, and autoScoring decides whether the step's points are
     * sent with it.
     */
    private final boolean stepShared;
    private final boolean autoScoring;
    private RESTService restService = null;
    private Context context = null;

    public FileUploadTask(File file, String fileString, Integer stepId, boolean stepShared, boolean autoScoring) {
        this.file = file;
        this.fileString = fileString;
        this.stepId = stepId;
        this.stepShared = stepShared;
        this.autoScoring = autoScoring;
    }

    @Override
    public void execute(final Callback callback) {
        // Runs on its own thread so the blocking Retrofit execute() call stays off the caller's
        // thread; callback methods are called from this thread or from wherever the uploader calls
        // onFinish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A non-null File takes precedence over fileString.
                if(file!=null&&file.toString()!=null){
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    // Request the signed url
                    final SignedUrl signedUrl = new SignedUrl();
                    try {
                        Log.d("FileUploadTask", file.getPath());
                        FirebaseUtils.crashSetString("FILE", file.getPath());
                        // The extension runs from the last dot in the file name. For example,
                        // "/files/img_12.jpg" gives ".jpg".
                        final int extensionLocation = file.getName().lastIndexOf(".");
                        if (extensionLocation == -1) {
                            FirebaseUtils.crashLogException(new RuntimeException("File dot was missing, working around", new IndexOutOfBoundsException("A '.' was not present in the file name")));
                            // When the file name has no dot, ".jpg" is sent as the extension and the
                            // case is recorded in the crash log.
                            signedUrl.setExtension(".jpg");
                        } else {
                            signedUrl.setExtension(file.getName().substring(extensionLocation));
                        }
                        signedUrl.setPrefix("submission");


                        final SignedUrl finalSignedUrl;
                        try {
                            // execute() makes the call synchronously on this worker thread and
                            // body() is the parsed signed URL the server returned.
                            finalSignedUrl = restService.getSignedUrl(signedUrl).execute().body();
                        } catch (IOException e) {
                            FirebaseUtils.crashLogMessage(e.getMessage());
                            FirebaseUtils.crashLogException(e);
                            callback.onFailure();
                            return;
                        }

                        // Attempt the upload
                        try {
                            // Uses the context supplied through setContextAndRestClient.
                            final GameManager mGameManager = GameManager.getInstance(context);
                                // The step update and response happen only inside onFinish, so
                                // onSuccess is signalled only after the uploader reports
                                // completion.
                                mGameManager.uploadAssetToS3(file.getPath(), finalSignedUrl, new AmazonS3Uploader.UploaderCallbackInterface() {
                                    @Override
                                    public void onFinish() {
                                        Log.d(TAG, "Upload finished, queuing step");


                                        // Sort out an update for the step and result
                                        final Step step = mGameManager.getStepByServerId(stepId);
                                        // The submitted answers are replaced by a single-entry
                                        // list holding the S3 key.
                                        final ArrayList<String> answer = new ArrayList<>();
                                        answer.add(finalSignedUrl.getKey());
                                        step.setSubmittedAnswers(answer);
                                        mGameManager.updateStep(step);

                                        ClientResponse response = new ClientResponse();
                                        Result result = new Result();
                                        result.setStepId(stepId);
                                        result.setS3Key(finalSignedUrl.getKey());
                                        result.setStepShared(stepShared);

                                        // Points are set from the step's awarded points only when
                                        // auto-scoring; otherwise the Result carries no points
                                        // value from here.
                                        if (autoScoring) {
                                            result.setPoints(step.getAwardedPoints());
                                        }
                                        response.setResult(result);

                                        // Hands the result to GameManager to queue for the server,
                                        // then reports success to the caller.
                                        mGameManager.queueResponse(response);
                                        callback.onSuccess();
                                    }
                                });
                        } catch (Exception e) {
                            // Any exception thrown while starting the upload is logged and
                            // reported as a failure.
                            FirebaseUtils.crashLogMessage("Failed to upload file. " + e + e.getMessage());
                            FirebaseUtils.crashLogException(e);
                            callback.onFailure();
                        }
                    } catch (NullPointerException e) {
                        // Catches a NullPointerException from anywhere in this branch, for example
                        // an unset restService or context, and reports it as a failure.
                        FirebaseUtils.crashLogMessage("Cannot upload file, it is null");
                        callback.onFailure();
                    }
                } else if (fileString != null && !fileString.isEmpty()) {

                    // Builds a File from the stored path; from here the steps match the branch
                    // above.
                    File file=new File(fileString);
                    // Request the signed url
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    final SignedUrl signedUrl = new SignedUrl();
                    try {
                        Log.d("FileUploadTask", file.getPath());
                        FirebaseUtils.crashSetString("FILE", file.getPath());
                        final int extensionLocation = file.getName().lastIndexOf(".");
                        if (extensionLocation == -1) {
                            FirebaseUtils.crashLogException(new RuntimeException("File dot was missing, working around", new IndexOutOfBoundsException("A '.' was not present in the file name")));
                            signedUrl.setExtension(".jpg");
                        } else {
                            signedUrl.setExtension(file.getName().substring(extensionLocation));
                        }
                        signedUrl.setPrefix("submission");


                        final SignedUrl finalSignedUrl;
                        try {
                            finalSignedUrl = restService.getSignedUrl(signedUrl).execute().body();
                        } catch (IOException e) {
                            FirebaseUtils.crashLogMessage(e.getMessage());
                            FirebaseUtils.crashLogException(e);
                            callback.onFailure();
                            return;
                        }

                        // Attempt the upload
                        try {
                            final GameManager mGameManager = GameManager.getInstance(context);
                                mGameManager.uploadAssetToS3(file.getPath(), finalSignedUrl, new AmazonS3Uploader.UploaderCallbackInterface() {
                                    @Override
                                    public void onFinish() {
                                        Log.d(TAG, "Upload finished, queuing step");


                                        // Sort out an update for the step and result
                                        final Step step = mGameManager.getStepByServerId(stepId);
                                        final ArrayList<String> answer = new ArrayList<>();
                                        answer.add(finalSignedUrl.getKey());
                                        step.setSubmittedAnswers(answer);
                                        mGameManager.updateStep(step);

                                        ClientResponse response = new ClientResponse();
                                        Result result = new Result();
                                        result.setStepId(stepId);
                                        result.setS3Key(finalSignedUrl.getKey());
                                        result.setStepShared(stepShared);

                                        if (autoScoring) {
                                            result.setPoints(step.getAwardedPoints());
                                        }
                                        response.setResult(result);

                                        mGameManager.queueResponse(response);
                                        callback.onSuccess();
                                    }
                                });
                        } catch (Exception e) {
                            FirebaseUtils.crashLogMessage("Failed to upload file. " + e + e.getMessage());
                            FirebaseUtils.crashLogException(e);
                            callback.onFailure();
                        }
                    } catch (NullPointerException e) {
                        FirebaseUtils.crashLogMessage("Cannot upload file, it is null");
                        callback.onFailure();
                    }
                } else {
                    // Neither a File nor a non-empty path is present, so emptyFile is signalled
                    // instead of onFailure, letting the caller tell this apart from a retryable
                    // error.
                    FirebaseUtils.crashLogMessage("Cannot upload file, it is null");
                    callback.emptyFile();
                }
            }
        }).start();
    }


    /**
     * This is the only place either field is set; call it before execute.
     */
    public void setContextAndRestClient(Context context, RESTService restService) {
        this.restService = restService;
        this.context = context;
    }

    /**
     * emptyFile is separate from onFailure so a task with nothing to upload can be handled
     * differently from a failed upload.
     */
    public interface Callback {
        void onSuccess();

        void onFailure();

        void emptyFile();
    }

}
