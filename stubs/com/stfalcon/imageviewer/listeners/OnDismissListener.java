// Stand-in for stfalcon's imageviewer OnDismissListener, which can't run here because no registry this build
// reaches serves the library. Told when the viewer closes.
package com.stfalcon.imageviewer.listeners;

public interface OnDismissListener {
    void onDismiss();
}
