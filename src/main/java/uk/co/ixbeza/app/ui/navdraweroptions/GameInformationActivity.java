/*
 * Shows the game's information page from a local file in a WebView, under a toolbar styled by the
 * current theme. onCreate sets the translated title, then picks black or white title text
 * depending on whether the theme's primary colour is dark. It configures and loads the WebView
 * with a file URL, paints the action bar in the primary colour and uses the cached theme logo as
 * the up indicator. The client installed on the WebView sends every link navigation to
 * WebViewerActivity, so this screen keeps showing the information page. The nested WebViewClient
 * subclass instead loads each URL in the same view and reports load errors in a toast.
 */
package uk.co.ixbeza.app.ui.navdraweroptions;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.ui.join.AbstractActivity;
import uk.co.ixbeza.app.ui.steps.WebViewerActivity;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.StringTranslator;

public class GameInformationActivity extends AbstractActivity {
    /**
     * Log tag used when loading the logo runs out of memory.
     */
    private static String TAG = "GameInformationActivity";

    WebView webView;
    GameManager mGameManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_information);
        Toolbar toolbar = (Toolbar) findViewById(R.id.gi_toolbar);
        setSupportActionBar(toolbar);

        webView = findViewById(R.id.webView);

        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        getWindow().setBackgroundDrawable(cd);

        setTitle(StringTranslator.getInstance(this).localizedStringForKey(R.string.title_event_information, "title_event_information", null));

        mGameManager = GameManager.getInstance(this);

        // Color.parseColor throws IllegalArgumentException when the theme string is not a colour
        // it recognises.
        boolean isDark = CommonUtils.isColorDark(Color.parseColor(mGameManager.currentTheme.getPrimaryColour()));

        // A light primary colour gets black title text and a dark one gets white, keeping the
        // title readable against the action bar painted below.
        if (!isDark) {
            toolbar.setTitleTextColor(Color.BLACK);
        } else {
            toolbar.setTitleTextColor(Color.WHITE);
        }

        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        // Pinch zoom stays enabled, but the on-screen zoom buttons are hidden.
        settings.setDisplayZoomControls(false);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        final String url = "file:///" +  mGameManager.getGameInformationFilePath();
        webView.loadUrl(url);
        settings.setLoadWithOverviewMode(true);

        // Each navigation request is handed to WebViewerActivity in the LOAD_URL extra; returning
        // true stops this WebView from navigating, so it keeps the information page.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null) {
                    Intent i = new Intent(GameInformationActivity.this, WebViewerActivity.class);
                    i.putExtra("LOAD_URL", url);
                    startActivity(i);
                }
                return true;
            }
        });

        // A plain rectangle filled with the theme's primary colour becomes the action bar
        // background.
        ShapeDrawable actionbarShape = new ShapeDrawable(new RectShape());
        actionbarShape.getPaint().setColor(Color.parseColor(mGameManager.currentTheme.getPrimaryColour()));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(actionbarShape);
        }

        if (mGameManager.currentTheme != null) {
            // The logo is read from the external cache directory under themes/<S3 key>;
            // BitmapFactory.decodeFile returns null when the file can't be decoded.
            if (mGameManager.currentTheme.getLogo() != null) {
                try {
                    BitmapDrawable bmpDraw;

                    bmpDraw = new BitmapDrawable(getResources(), BitmapFactory.decodeFile(getExternalCacheDir().getAbsolutePath() + "/themes/" + mGameManager.currentTheme.getLogo().getS3Key() ));

                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                        getSupportActionBar().setHomeAsUpIndicator(bmpDraw);
                    }
                } catch (OutOfMemoryError e)
                {
                    Log.d(TAG, "Out of memory trying to load Logo");
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                        getSupportActionBar().setHomeAsUpIndicator(null);
                    }
                }
            }
        }
    }

    /**
     * A WebViewClient variant that keeps all navigation inside the view and reports load errors to
     * the user.
     */
    private class WGWebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Override all URLs and load in WebView...
            view.loadUrl(url);
            // Loading the URL into the same view and returning true keeps navigation inside this
            // WebView instead of handing it elsewhere.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Shows the WebView's error description in a short toast, prefixed with a fixed
            // phrase.
            Toast.makeText(GameInformationActivity.this, "Oh no! " + description,Toast.LENGTH_SHORT).show();;
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(GameInformationActivity.this);
            String message = "Certificate error.";
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    message = "Certificate is untrusted.";
                    break;
                case SslError.SSL_EXPIRED :
                    message = "Certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH :
                    message = "Certificate ID is mismatched.";
                    break;
                case SslError.SSL_NOTYETVALID :
                    message = "Certificate is not yet valid.";
                    break;
            }
            message += " Do you want to continue anyway?";

            builder.setTitle("SSL Certificate Error");
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.proceed();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }
    }
}
