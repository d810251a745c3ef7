// Stand-in for Wikitude's ArchitectJavaScriptInterfaceListener, which can't run here because the Wikitude AR and
// image-recognition SDK is not served by any registry this build reaches. Receives what the loaded package sends.
package com.wikitude.architect;

import org.json.JSONObject;

public interface ArchitectJavaScriptInterfaceListener {
    void onJSONObjectReceived(JSONObject jsonObject);
}
