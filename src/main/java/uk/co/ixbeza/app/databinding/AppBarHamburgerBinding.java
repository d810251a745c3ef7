/*
 * Gives typed access to the app_bar_hamburger layout: a coordinator root holding a toolbar, a logo
 * image, a tab container and two text views named gameStatus and timer. Inflating passes the new
 * root to bind, which can also wrap a tree inflated elsewhere. bind needs all five children
 * present and otherwise throws with the first missing id.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class AppBarHamburgerBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView gameStatus;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final ConstraintLayout tabLayout;

  @NonNull
  public final TextView timer;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Reached only through bind, so each argument has already been checked for null.
   */
  private AppBarHamburgerBinding(@NonNull CoordinatorLayout rootView, @NonNull TextView gameStatus,
      @NonNull ImageView logo, @NonNull ConstraintLayout tabLayout, @NonNull TextView timer,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.gameStatus = gameStatus;
    this.logo = logo;
    this.tabLayout = tabLayout;
    this.timer = timer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppBarHamburgerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppBarHamburgerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by hand below so this call returns the CoordinatorLayout root itself,
    // which bind casts. parent, if given, only shapes its layout params.
    View root = inflater.inflate(R.layout.app_bar_hamburger, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppBarHamburgerBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the resource id that was not found.
    int id;
    missingId: {
      id = R.id.gameStatus;
      // findChildViewById skips rootView and searches its descendants. Checks follow field order:
      // with timer and toolbar both missing, the error names timer.
      TextView gameStatus = ViewBindings.findChildViewById(rootView, id);
      if (gameStatus == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      ConstraintLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.timer;
      TextView timer = ViewBindings.findChildViewById(rootView, id);
      if (timer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // ClassCastException results if the root view is not a CoordinatorLayout.
      return new AppBarHamburgerBinding((CoordinatorLayout) rootView, gameStatus, logo, tabLayout,
          timer, toolbar);
    }
    // Resolving the id back to its name gives a readable message, such as the prefix plus
    // package:id/logo.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
