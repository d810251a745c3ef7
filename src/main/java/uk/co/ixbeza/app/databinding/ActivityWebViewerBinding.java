/*
 * Gives typed access to the five required views of the activity_web_viewer layout: two buttons, a
 * progress bar, a web view and a header layout. Callers either inflate the layout, which passes
 * the new root to bind, or call bind on a tree already inflated from it. bind fetches the views
 * one at a time and builds the binding only once all five are found; the first missing one stops
 * it.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class ActivityWebViewerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button browserButton;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final WebView webview;

  @NonNull
  public final RelativeLayout webviewHeader;

  /**
   * Only bind calls this, after checking that each view is non-null, so the public fields never
   * hold null.
   */
  private ActivityWebViewerBinding(@NonNull LinearLayout rootView, @NonNull Button browserButton,
      @NonNull ImageButton closeButton, @NonNull ProgressBar progressBar,
      @NonNull WebView webview, @NonNull RelativeLayout webviewHeader) {
    this.rootView = rootView;
    this.browserButton = browserButton;
    this.closeButton = closeButton;
    this.progressBar = progressBar;
    this.webview = webview;
    this.webviewHeader = webviewHeader;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebViewerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from its XML layout attributes, and the view
    // is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the layout root instead of the parent. The root is
    // attached afterwards by addView, which requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_web_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebViewerBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the resource id that was not found.
    int id;
    missingId: {
      // Order matters for error reporting: if browserButton and webview are both absent, only
      // browserButton is named.
      id = R.id.browserButton;
      Button browserButton = ViewBindings.findChildViewById(rootView, id);
      if (browserButton == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.webview;
      WebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      id = R.id.webviewHeader;
      RelativeLayout webviewHeader = ViewBindings.findChildViewById(rootView, id);
      if (webviewHeader == null) {
        break missingId;
      }

      return new ActivityWebViewerBinding((LinearLayout) rootView, browserButton, closeButton,
          progressBar, webview, webviewHeader);
    }
    // getResourceName yields the package-qualified name, so the message reads as the fixed prefix
    // followed by something like package:id/progressBar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
