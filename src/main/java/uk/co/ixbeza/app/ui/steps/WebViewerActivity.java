/*
 * Binds the layout, turns on JavaScript and drives the progress bar from the WebViewClient
 * callbacks: it is shown when a page starts and hidden when it finishes. Setting a client keeps
 * link taps inside this WebView. The browser button reads the WebView's current URL at tap time,
 * so it opens the page the user has reached, not only the first one.
 */
package uk.co.ixbeza.app.ui.steps;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import uk.co.ixbeza.app.databinding.ActivityWebViewerBinding;

/**
 * Shows the page named by the LOAD_URL extra in a WebView, with a close button and a button that
 * hands the current page to the device's browser.
 */
public class WebViewerActivity extends AppCompatActivity {
    /**
     * Held in a field because the client and the click listeners read it after onCreate returns.
     */
    private ActivityWebViewerBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityWebViewerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.webview.getSettings().setJavaScriptEnabled(true);
        binding.webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                binding.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                binding.progressBar.setVisibility(View.GONE);
            }
        });

        binding.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        binding.browserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getUrl is null before any page has loaded, e.g. when LOAD_URL was missing, and
                // then the tap does nothing.
                String url = binding.webview.getUrl();
                if (url != null) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });

        // Without the extra the WebView stays empty.
        String url = getIntent().getStringExtra("LOAD_URL");
        if (url != null) {
            binding.webview.loadUrl(url);
        }
    }
}
