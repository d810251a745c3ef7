/*
 * Opens one image full screen in a zoomable viewer. The image comes from a key under the cached
 * "game" folder or from a direct file path, with an overlay that can share the file. Inputs are
 * taken from saved state after recreation, otherwise from the intent. With neither input the
 * activity closes at once. A static field holds the live instance: onCreate sets it, dismiss
 * clears it, and getInstance returns it.
 */
package uk.co.ixbeza.app.ui.steps;

import android.os.Bundle;

import com.squareup.picasso.Picasso;
import com.stfalcon.imageviewer.StfalconImageViewer;
import com.stfalcon.imageviewer.listeners.OnDismissListener;

import java.io.File;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.ui.custom.ContentViewerOverlayView;
import uk.co.ixbeza.app.ui.join.AbstractActivity;
import uk.co.ixbeza.app.utils.FileUtils;

public class ContentViewerActivity extends AbstractActivity {

    /**
     * Null before onCreate runs and after dismiss.
     */
    static ContentViewerActivity contentViewerActivity;

    private String s3Key;
    private String filePath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_viewer);

        contentViewerActivity = this;

        // Saved state takes precedence, so a recreated activity shows the same image.
        if (savedInstanceState != null) {
            s3Key = savedInstanceState.getString("S3_KEY");
            filePath = savedInstanceState.getString("FILE_PATH");
        }
        else {
            s3Key = getIntent().getStringExtra("S3_KEY");
            filePath = getIntent().getStringExtra("FILE_PATH");
        }

        String url;
        File file;

        // When both inputs are present, s3Key wins over filePath.
        if (s3Key != null) {
            file = FileUtils.sdCacheFile(this, "game/" + s3Key);
            url = file.getAbsolutePath();
        }
        else if (filePath != null) {
            file = new File(filePath);
            url = filePath;
        }
        else {
            dismiss();
            return;
        }

        url = "file://" + url;

        String[] images = new String[]{url};

        ContentViewerOverlayView overlay = new ContentViewerOverlayView(this);
        overlay.setParent(this);
        overlay.setSharingFile(file);


        new StfalconImageViewer.Builder<>(this, images,  (imageView, url1) -> {
            Picasso.get()
                    .load(url1)
                    .into(imageView);
        })
                .withStartPosition(0)
                .withHiddenStatusBar(false)
                .allowZooming(true)
                .withBackgroundColor(getResources().getColor(R.color.translucent))
                .withOverlayView(overlay)
                .withDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        dismiss();
                    }
                })
                .show();
    }

    void dismiss() {
        contentViewerActivity = null;
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);


        // These keys match the ones onCreate reads back.
        outState.putString("S3_KEY", s3Key);
        outState.putString("FILE_PATH", filePath);

    }

    public static ContentViewerActivity getInstance() {
        return contentViewerActivity;
    }


}
