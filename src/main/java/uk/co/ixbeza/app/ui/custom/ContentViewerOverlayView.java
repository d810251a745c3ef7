/*
 * Overlay inflated from content_viewer_overlay. Its close button finishes the hosting activity,
 * and its share button offers a file as a JPEG through the system share chooser. Call setParent
 * before close can be tapped and setSharingFile before share can be tapped, because both handlers
 * use those fields without null checks.
 */
package uk.co.ixbeza.app.ui.custom;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;

import uk.co.ixbeza.app.R;

public class ContentViewerOverlayView extends RelativeLayout {
    private AppCompatActivity parent;
    private File sharingFile;

    public ContentViewerOverlayView(Context context) {
        super(context);
        init();
    }

    public ContentViewerOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContentViewerOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setSharingFile(File sharingFile) {
        this.sharingFile = sharingFile;
    }

    public void setShareText(String shareText) {
    }

    public void setParent(AppCompatActivity parent) {
        this.parent = parent;
    }

    private void closeViewer() {
        parent.finish();
    }

    private void sendShareIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");

        File imageFileToShare = new File(sharingFile.getAbsolutePath());
        // FileProvider needs a provider declared with the authority packageName plus ".provider"
        // whose paths cover this file; otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider", imageFileToShare);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The chooser lets the user pick the receiving app each time, with the given title shown
        // above the list.
        getContext().startActivity(Intent.createChooser(intent, "Save or Share Image"));
    }

    /**
     * Every constructor calls this, so the buttons are wired however the view is created.
     */
    private void init() {
        // Inflating with this view as root attaches the layout to the overlay and returns the
        // overlay, so findViewById searches its own children.
        View view = inflate(getContext(), R.layout.content_viewer_overlay, this);

        view.findViewById(R.id.buttonClose).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeViewer();
            }
        });

        view.findViewById(R.id.buttonShare).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sendShareIntent();
            }
        });
    }
}
