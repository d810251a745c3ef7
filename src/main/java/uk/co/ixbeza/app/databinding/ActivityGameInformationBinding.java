/*
 * Binds the activity_game_information layout, a LinearLayout root holding a Toolbar and a WebView.
 * bind casts the root and then finds gi_toolbar and webView by id. If either is missing, the
 * labeled block ends and an exception naming that view is thrown. Once constructed, the binding
 * holds all four references as final, non-null fields.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class ActivityGameInformationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Not looked up by id; bind assigns the root itself, so this is the same LinearLayout getRoot
   * returns.
   */
  @NonNull
  public final LinearLayout gameInformationContainer;

  @NonNull
  public final Toolbar giToolbar;

  @NonNull
  public final WebView webView;

  private ActivityGameInformationBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout gameInformationContainer, @NonNull Toolbar giToolbar,
      @NonNull WebView webView) {
    this.rootView = rootView;
    this.gameInformationContainer = gameInformationContainer;
    this.giToolbar = giToolbar;
    this.webView = webView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGameInformationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGameInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_game_information, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGameInformationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast comes first, so a wrong root type fails with ClassCastException before id is
      // assigned. id is read only after a break, which can happen only after a lookup has set it.
      LinearLayout gameInformationContainer = (LinearLayout) rootView;

      id = R.id.gi_toolbar;
      Toolbar giToolbar = ViewBindings.findChildViewById(rootView, id);
      if (giToolbar == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new ActivityGameInformationBinding((LinearLayout) rootView, gameInformationContainer,
          giToolbar, webView);
    }
    // With the toolbar present but no webView, id equals R.id.webView here and the message names
    // that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
