/*
 * Stores downloaded or bundled files in the app's external cache directory, unpacks zip archives
 * there, and builds timestamped paths for camera output. A download goes through readHttp, then
 * saveSDFile, which writes through osSDFile and reports progress, then unzip when the name ends in
 * .zip. Asset migration takes the same path but always unzips. Progress uses static state shared
 * across calls: currentlyDownloaded grows with every saved file, totalBytes must be set by the
 * caller beforehand, and downloadHandler receives the percentages.
 */
package uk.co.ixbeza.app.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

import uk.co.ixbeza.app.BuildConfig;

public class FileUtils extends org.apache.commons.io.FileUtils{

    private static final String TAG = "ConjureFileManager";

    /**
     * 32768 bytes, used for unzip reads and its buffered output; saveSDFile allocates its own
     * buffer of the same size from a literal.
     */
    public static final int BUFFER_SIZE = 1024 * 32;

    /**
     * These two values choose the name prefix and extension in getOutputMediaFile; any other value
     * makes it return null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * Optional: while null, saveSDFile skips all progress work; when set, each message's what
     * field carries a percentage.
     */
    private static Handler downloadHandler ;

    public static Handler getDownloadHandler() {
        return downloadHandler;
    }

    public static void setDownloadHandler(Handler downloadHandler) {
        FileUtils.downloadHandler = downloadHandler;
    }

    /**
     * Running byte count added to by every saveSDFile call, asset migrations included; nothing in
     * this class resets it, and access is not synchronized.
     */
    private static int currentlyDownloaded;

    public static int getCurrentlyDownloaded() {
        return currentlyDownloaded;
    }

    public static void setCurrentlyDownloaded(int currentlyDownloaded) {
        FileUtils.currentlyDownloaded = currentlyDownloaded;
    }


    /**
     * Denominator for progress percentages; at zero the division yields Infinity, or NaN when
     * nothing is downloaded yet, which cast to Integer.MAX_VALUE and 0.
     */
    private static int totalBytes;

    public static int getTotalBytes() {
        return totalBytes;
    }

    public static void setTotalBytes(int totalBytes) {
        FileUtils.totalBytes = totalBytes;
    }


    /* Checks if external storage is available for read and write */
    private static boolean checkStorageState(boolean allowRO) {
        // True when mounted read-write, or when allowRO is set and the mount is read-only; every
        // other state logs and gives false. Both callers pass true, so a read-only mount passes
        // this check.
        boolean res = true;
        String state = Environment.getExternalStorageState();
        boolean writeable = Environment.MEDIA_MOUNTED.equals(state);
        boolean readonly = Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
        if (!writeable) {
            if (!allowRO || !readonly) {
                Log.e(TAG, "checkStorageState: state retrieved is invalid for our use");
                res = false;
            }
        }

        return res;
    }

    /** Opens an Output Stream to a File on the SD card */
    public static OutputStream osSDFile(Context context, String filename) throws FileNotFoundException {
        // Failure here is an unchecked RuntimeException carrying the storage state, not the
        // declared FileNotFoundException.
        if (!checkStorageState(true)) {
            throw new RuntimeException("Can not write to SD: " + Environment.getExternalStorageState());
        }

        File cache = sdCacheFile(context, filename);

        OutputStream os = new FileOutputStream(cache);
        return os;
    }

    /** Gets a File for a filename */
    public static File sdCacheFile(Context context, String filename) {
        // Null when context is null; if getExternalCacheDir returns null, new File(null, filename)
        // treats filename as a path on its own.
        File file = null;
        if (context != null) {
            File parent = context.getExternalCacheDir();
            file = new File(parent, filename);
        }
        return file;
    }

    /** Opens an Input Stream to a File on the SD card */
    public static InputStream isSDFile(Context context, String filename) throws FileNotFoundException {
        if (!checkStorageState(true)) {
            throw new RuntimeException("Can not read from SD: " + Environment.getExternalStorageState());
        }

        File cache = sdCacheFile(context, filename);
        if(cache == null) {
            throw new RuntimeException("Can not read file from SD: " + Environment.getExternalStorageState());
        }

        InputStream is = new FileInputStream(cache);
        return is;
    }

    /**
     * Needs a non-null context, since dir is dereferenced directly; mkdirs also creates any
     * missing parents, and failure throws instead of returning.
     */
    public static File createDirIfNotExist(Context context, String path) {
        File dir = sdCacheFile(context, path);
        if (!dir.exists()) {
            Log.d(TAG, "Dir " + path + " does not exist so creating");
            if(!dir.mkdirs()) {
                throw new RuntimeException("Could not create " + path + " directory " + dir.getPath());
            }
        }
        return dir;
    }

    private static InputStream readHttp(String uri, boolean ignoreUrlCache) throws Exception {
        InputStream urlStream;
        URL url = new URL(uri);
        if(ignoreUrlCache) {
            // Appends a changing unused parameter so caches see a new URL: "x.zip" gains
            // "?unused=" plus the epoch millis, "x.zip?v=2" gains "&unused=" instead.
            String cacheBreaker = (url.getQuery() == null) ? "?unused=" : "&unused=";
            cacheBreaker += System.currentTimeMillis();
            url = new URL(uri + cacheBreaker);
        }

        HttpURLConnection c = (HttpURLConnection)url.openConnection();

        c.setRequestMethod("GET");
        c.setRequestProperty("Connection", "keep-alive");
        c.connect();

        int status = c.getResponseCode();
        // Only exactly 200 is accepted; any other status disconnects and throws with the uri as
        // given, without the cache breaker.
        if(status != 200) {
            c.disconnect();
            throw new RuntimeException("Http error reading from '" + uri + "': " + status);
        }
        // The buffered stream is returned open and the caller must close it, as downloadS3File
        // does in its finally block.
        InputStream is = c.getInputStream();
        urlStream = new BufferedInputStream(is);
        return urlStream;
    }

    /**
     * Fetches BuildConfig.MEDIA_URL plus filename. For filename "packs/level1.zip" and
     * outputDirectory "games", it creates "games/packs", saves "games/packs/level1.zip", then
     * extracts it into "games/level1", beside the subfolder rather than inside it.
     */
    public static void downloadS3File(Context context, String filename, String outputDirectory) throws Exception {
        InputStream input = null;
        try {
            try {
                Log.d(TAG, "Reading: " + BuildConfig.MEDIA_URL + filename);
                input = readHttp(BuildConfig.MEDIA_URL + filename, true);
                if(outputDirectory != null) {
                    // For a filename with no folder part the parent path is empty, so this just
                    // ensures the output directory itself; with a null outputDirectory that
                    // becomes the cache root.
                    createDirIfNotExist(context, outputDirectory + File.separator + FilenameUtils.getFullPathNoEndSeparator(filename));
                    saveSDFile(context, input, outputDirectory + File.separator + filename);
                } else {
                    createDirIfNotExist(context, FilenameUtils.getFullPathNoEndSeparator(filename));
                    saveSDFile(context, input, filename);
                }
                // Extraction is triggered only by a lowercase .zip suffix.
                if (filename.endsWith(".zip")) {
                    String zipDir = outputDirectory != null ? outputDirectory + File.separator : "";
                    createDirIfNotExist(context, zipDir + FilenameUtils.getBaseName(filename));
                    Log.d(TAG, "Starting unzip");
                    unzip(sdCacheFile(context, zipDir + filename), sdCacheFile(context, zipDir + FilenameUtils.getBaseName(filename)));
                    Log.d(TAG, "Finished unzip");
                }
            } catch (Exception e) {
                Log.e(TAG, "Issue downloading and unzipping file " + filename, e);
                throw (e);
            } finally {
                if(input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        // Ignored
                    }
                }
            }
        } catch (Exception e) {
            // Each failure is recorded twice, with a stack trace in logcat and as a Crashlytics
            // breadcrumb, and is then rethrown unchanged.
            FirebaseUtils.crashLogMessage("Error downloading file: " + filename + " : " + e.getMessage());
            throw e;
        }
    }

    /**
     * Same flow as downloadS3File but reads from the app's assets and always runs unzip, whatever
     * the file's extension.
     */
    public static void migrateAssetFile(Context context, String filename, String outputDirectory) throws Exception {
        InputStream input = null;
        try {
            try {
                Log.d(TAG, "Reading: " + filename);
                input = context.getAssets().open(filename);
                if(outputDirectory != null) {
                    createDirIfNotExist(context, outputDirectory + File.separator + FilenameUtils.getFullPathNoEndSeparator(filename));
                    saveSDFile(context, input, outputDirectory + File.separator + filename);
                } else {
                    createDirIfNotExist(context, FilenameUtils.getFullPathNoEndSeparator(filename));
                    saveSDFile(context, input, filename);
                }
                String zipDir = outputDirectory != null ? outputDirectory + File.separator : "";
                createDirIfNotExist(context, zipDir + FilenameUtils.getBaseName(filename));
                Log.d(TAG, "Starting unzip");
                unzip(sdCacheFile(context, zipDir + filename), sdCacheFile(context, zipDir + FilenameUtils.getBaseName(filename)));
                Log.d(TAG, "Finished unzip");
            } catch (Exception e) {
                Log.e(TAG, "Issue accessing and unzipping file " + filename, e);
                throw (e);
            } finally {
                if(input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        // Ignored
                    }
                }
            }
        } catch (Exception e) {
            FirebaseUtils.crashLogMessage("Error accessing file: " + filename + " : " + e.getMessage());
            throw e;
        }
    }

    private static void unzip(File zipFile, File targetFolder) {

        ZipInputStream zis = null;
        try {
            FileInputStream fis = new FileInputStream(zipFile);
            zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry ze;
            int size;
            byte[] buffer = new byte[BUFFER_SIZE];
            // The trailing separator stops a sibling such as "level1x" from passing the prefix
            // test meant for "level1".
            String targetPath = targetFolder.getCanonicalPath() + File.separator;

            while ((ze = zis.getNextEntry()) != null) {

                String path = ze.getName();
                File unzipFile = new File(targetFolder, path);

                // Reject entries that resolve outside the target folder
                if (!unzipFile.getCanonicalPath().startsWith(targetPath)) {
                    // SecurityException is not an IOException, so it escapes the catch below
                    // unchanged, and entries already extracted stay on disk.
                    throw new SecurityException("Canonical path does not match");
                } else if(unzipFile.exists()) {
                    FirebaseUtils.crashLogMessage("Zip file entry to be extracted already exists with the same name");
                    continue;
                }

                // If zip entry is a directory, create directories instead of file
                if (ze.isDirectory()) {
                    unzipFile.mkdirs();
                } else {
                    // File entries can arrive without explicit directory entries before them, so
                    // their parents are created here.
                    unzipFile.getParentFile().mkdirs();
                    FileOutputStream fout = new FileOutputStream(unzipFile);
                    BufferedOutputStream bufferOut = new BufferedOutputStream(fout, BUFFER_SIZE);

                    try {
                        // Returns -1 at the end of the current entry, not the whole archive;
                        // getNextEntry then moves on.
                        while ((size = zis.read(buffer, 0, BUFFER_SIZE)) != -1) {
                            bufferOut.write(buffer, 0, size);
                        }

                        // Closing bufferOut also closes fout; the extra close in finally covers
                        // the exception path and is a no-op otherwise.
                        bufferOut.flush();
                        bufferOut.close();
                    } catch (Exception e) {
                        throw (e);
                    } finally {
                        fout.close();
                    }
                }
            }
            zis.close();
        } catch (IOException e) {
            Log.e(TAG, "File not found to unzip", e);
            // Any IOException, including a corrupt archive, is logged and rethrown unchecked.
            throw new RuntimeException(e);
        } finally {
            // Covers exits through exceptions; after the explicit close above it has no effect.
            IOUtils.closeQuietly(zis);
        }
    }

    private static void saveSDFile(Context context, InputStream in, String filename) throws IOException {
        OutputStream out = osSDFile(context, filename);
        byte[] buffer = new byte[1024 * 32];
        int read;

        int actProgress = 0;
        boolean firstIt = true;
        try {
        while ((read = in.read(buffer)) > -1) {
            out.write(buffer, 0, read);
            currentlyDownloaded += read;
            if(downloadHandler != null) {
                // With currentlyDownloaded at 5000 and totalBytes at 20000 this gives 25.
                int progressPercentage = (int)(( (double)currentlyDownloaded / (double)totalBytes) * 100);
                // The first chunk only sets a baseline without sending; afterwards a message goes
                // out once the percentage has risen at least one point since the last one sent, so
                // 25 to 25.9 sends nothing and a jump from 25 to 28 sends just 28.
                if(firstIt) {
                    actProgress = progressPercentage;
                    firstIt = false;
                } else {
                    if((progressPercentage - actProgress) >= 1) {
                        downloadHandler.sendEmptyMessage(progressPercentage);
                        actProgress = progressPercentage;
                    }
                }
            }
        }
        } finally {
            // Only the output is closed here; the input stream belongs to the caller.
            out.close();
        }
    }

    /** Create a file Uri for saving an image or video */
    public static Uri getOutputMediaFileUri(int type){
        // Null when getOutputMediaFile has no file to give.
        File file = getOutputMediaFile(type);
        return file == null ? null : Uri.fromFile(file);
    }

    /** Create a File for saving an image or video */
    public static File getOutputMediaFile(int type){
        File mediaStorageDir;
        // Below Android 11 the folder sits at the external storage root; from Android 11 it sits
        // under the public Pictures directory.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "Wildgoose");
        } else {
            mediaStorageDir = new File(Environment
                    .getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), "Wildgoose");
        }

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()){
            // A null here also makes getOutputMediaFileUri return null.
            if (!mediaStorageDir.mkdirs()){
                Log.d(TAG, "failed to create camera output directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        // Only a path is built; no file is created, and the folder is made even when an unknown
        // type then returns null.
        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_"+ timeStamp + ".jpg");
        } else if(type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "VID_"+ timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }
}
