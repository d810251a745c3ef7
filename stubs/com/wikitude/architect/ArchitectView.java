// Stand-in for Wikitude's ArchitectView, which can't run here because the Wikitude AR and image-recognition SDK is
// not served by any registry this build reaches. A plain view with no camera and no recognition: load() accepts a
// package file that exists, and a run hands it a recognised target with sendJSONObject (this stand-in's own
// member, named after the package's AR.platform.sendJSONObject), which goes to the listeners as the package's
// message would.
package com.wikitude.architect;

import android.content.Context;
import android.net.Uri;
import android.widget.FrameLayout;

import com.wikitude.common.permission.PermissionManager;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ArchitectView extends FrameLayout {
    private static final PermissionManager PERMISSION_MANAGER = new PermissionManager();

    private final List<ArchitectJavaScriptInterfaceListener> listeners = new ArrayList<>();
    private String loadedUrl;

    public ArchitectView(Context context) {
        super(context);
    }

    public static PermissionManager getPermissionManager() {
        return PERMISSION_MANAGER;
    }

    public void onCreate(ArchitectStartupConfiguration configuration) {
    }

    public void onPostCreate() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        listeners.clear();
    }

    public void addArchitectJavaScriptInterfaceListener(ArchitectJavaScriptInterfaceListener listener) {
        listeners.add(listener);
    }

    /** Loads the package at a file:// URL; a missing file can't be loaded. */
    public void load(String url) throws IOException {
        String path = Uri.parse(url).getPath();
        if (path == null || !new File(path).isFile()) {
            throw new IOException("Cannot load " + url);
        }
        loadedUrl = url;
    }

    /** A recognised target: the loaded package's message reaches the listeners. Ignored before a package loads. */
    public void sendJSONObject(JSONObject message) {
        if (loadedUrl != null) {
            for (ArchitectJavaScriptInterfaceListener listener : new ArrayList<>(listeners)) {
                listener.onJSONObjectReceived(message);
            }
        }
    }
}
