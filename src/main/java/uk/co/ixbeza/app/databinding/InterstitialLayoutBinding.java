/*
 * Wraps an inflated interstitial_layout view tree and holds typed references to its eight named
 * views, so callers reach them without repeated lookups. Both inflate overloads end in bind, and
 * bind also accepts a tree that already exists. bind resolves each child by ID in field order and
 * stops at the first one absent with an exception naming that ID, so the immutable binding is
 * built only when every lookup succeeds. The root is a NestedScrollView and also serves as
 * interstitialSheet.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class InterstitialLayoutBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ImageButton closeInterstitialButton;

  @NonNull
  public final LinearLayout contentLl;

  @NonNull
  public final TextView interstitialDescription;

  @NonNull
  public final ImageView interstitialIv;

  /**
   * Refers to the same object as rootView; bind assigns it by casting the root rather than by an
   * ID lookup.
   */
  @NonNull
  public final NestedScrollView interstitialSheet;

  @NonNull
  public final TextView interstitialTitle;

  @NonNull
  public final ConstraintLayout learnAction;

  @NonNull
  public final TextView learnMoreButton;

  private InterstitialLayoutBinding(@NonNull NestedScrollView rootView,
      @NonNull ImageButton closeInterstitialButton, @NonNull LinearLayout contentLl,
      @NonNull TextView interstitialDescription, @NonNull ImageView interstitialIv,
      @NonNull NestedScrollView interstitialSheet, @NonNull TextView interstitialTitle,
      @NonNull ConstraintLayout learnAction, @NonNull TextView learnMoreButton) {
    this.rootView = rootView;
    this.closeInterstitialButton = closeInterstitialButton;
    this.contentLl = contentLl;
    this.interstitialDescription = interstitialDescription;
    this.interstitialIv = interstitialIv;
    this.interstitialSheet = interstitialSheet;
    this.interstitialTitle = interstitialTitle;
    this.learnAction = learnAction;
    this.learnMoreButton = learnMoreButton;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static InterstitialLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InterstitialLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false lets the inflater build the root's layout params
    // for that parent without adding it, and makes it return the layout's own root, which bind
    // expects.
    View root = inflater.inflate(R.layout.interstitial_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InterstitialLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first writes its ID into id, so a break out of this labeled block leaves id
    // holding the first view not found; for example, a missing learnAction leaves id =
    // R.id.learnAction and learnMoreButton is never searched.
    missingId: {
      id = R.id.closeInterstitialButton;
      ImageButton closeInterstitialButton = ViewBindings.findChildViewById(rootView, id);
      if (closeInterstitialButton == null) {
        break missingId;
      }

      id = R.id.contentLl;
      LinearLayout contentLl = ViewBindings.findChildViewById(rootView, id);
      if (contentLl == null) {
        break missingId;
      }

      id = R.id.interstitialDescription;
      TextView interstitialDescription = ViewBindings.findChildViewById(rootView, id);
      if (interstitialDescription == null) {
        break missingId;
      }

      id = R.id.interstitialIv;
      ImageView interstitialIv = ViewBindings.findChildViewById(rootView, id);
      if (interstitialIv == null) {
        break missingId;
      }

      // findChildViewById does not match the root's own ID, so the sheet is taken by casting the
      // root and this step never breaks out; a root of another type throws ClassCastException
      // here.
      NestedScrollView interstitialSheet = (NestedScrollView) rootView;

      id = R.id.interstitialTitle;
      TextView interstitialTitle = ViewBindings.findChildViewById(rootView, id);
      if (interstitialTitle == null) {
        break missingId;
      }

      id = R.id.learnAction;
      ConstraintLayout learnAction = ViewBindings.findChildViewById(rootView, id);
      if (learnAction == null) {
        break missingId;
      }

      id = R.id.learnMoreButton;
      TextView learnMoreButton = ViewBindings.findChildViewById(rootView, id);
      if (learnMoreButton == null) {
        break missingId;
      }

      return new InterstitialLayoutBinding((NestedScrollView) rootView, closeInterstitialButton,
          contentLl, interstitialDescription, interstitialIv, interstitialSheet, interstitialTitle,
          learnAction, learnMoreButton);
    }
    // getResourceName gives the package:type/entry form of the leftover ID, so the message names
    // the missing view rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
