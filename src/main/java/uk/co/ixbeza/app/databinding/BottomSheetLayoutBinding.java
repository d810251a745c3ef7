/*
 * Gives typed access to the bottom_sheet_layout views: a scrolling root plus a close button, an
 * info pill, two action buttons, three text views and an image table. bind treats the root itself
 * as the bottom sheet, then looks up eight children by id and builds the binding only when all are
 * present. Inflating the layout passes its root straight to bind, and bind also accepts a tree
 * inflated elsewhere. One missing child stops the lookups and becomes a NullPointerException that
 * names it.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class BottomSheetLayoutBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Holds the same object as rootView, because bind assigns both from the single root view.
   */
  @NonNull
  public final NestedScrollView bottomSheet;

  @NonNull
  public final ImageButton closeTaskCardButton;

  @NonNull
  public final RelativeLayout infoPillView;

  @NonNull
  public final Button locationActionButton;

  @NonNull
  public final TextView locationCardDescriptionTv;

  @NonNull
  public final TextView locationCardTitleTv;

  @NonNull
  public final TextView locationCardTypeTv;

  @NonNull
  public final TableLayout locationImagesTl;

  @NonNull
  public final Button locationSecondaryButton;

  /**
   * Private, so instances come only from bind, with every view already found.
   */
  private BottomSheetLayoutBinding(@NonNull NestedScrollView rootView,
      @NonNull NestedScrollView bottomSheet, @NonNull ImageButton closeTaskCardButton,
      @NonNull RelativeLayout infoPillView, @NonNull Button locationActionButton,
      @NonNull TextView locationCardDescriptionTv, @NonNull TextView locationCardTitleTv,
      @NonNull TextView locationCardTypeTv, @NonNull TableLayout locationImagesTl,
      @NonNull Button locationSecondaryButton) {
    this.rootView = rootView;
    this.bottomSheet = bottomSheet;
    this.closeTaskCardButton = closeTaskCardButton;
    this.infoPillView = infoPillView;
    this.locationActionButton = locationActionButton;
    this.locationCardDescriptionTv = locationCardDescriptionTv;
    this.locationCardTitleTv = locationCardTitleTv;
    this.locationCardTypeTv = locationCardTypeTv;
    this.locationImagesTl = locationImagesTl;
    this.locationSecondaryButton = locationSecondaryButton;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, inflate returns the NestedScrollView root, not parent, and parent still provides
    // layout params. attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.bottom_sheet_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetLayoutBinding bind(@NonNull View rootView) {
    // The cast runs before any lookup, so a root of another type fails with ClassCastException
    // even if every child exists. The root needs no id check because it is the view passed in.
    NestedScrollView bottomSheet = (NestedScrollView) rootView;

    // On a missing view, id holds the resource id that was not found.
    int id;
    missingId: {
      id = R.id.closeTaskCardButton;
      // Lookups skip the root and search its descendants in this order. If locationCardTitleTv and
      // locationImagesTl are both absent, the error names locationCardTitleTv.
      ImageButton closeTaskCardButton = ViewBindings.findChildViewById(rootView, id);
      if (closeTaskCardButton == null) {
        break missingId;
      }

      id = R.id.infoPillView;
      RelativeLayout infoPillView = ViewBindings.findChildViewById(rootView, id);
      if (infoPillView == null) {
        break missingId;
      }

      id = R.id.locationActionButton;
      Button locationActionButton = ViewBindings.findChildViewById(rootView, id);
      if (locationActionButton == null) {
        break missingId;
      }

      id = R.id.locationCardDescriptionTv;
      TextView locationCardDescriptionTv = ViewBindings.findChildViewById(rootView, id);
      if (locationCardDescriptionTv == null) {
        break missingId;
      }

      id = R.id.locationCardTitleTv;
      TextView locationCardTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (locationCardTitleTv == null) {
        break missingId;
      }

      id = R.id.locationCardTypeTv;
      TextView locationCardTypeTv = ViewBindings.findChildViewById(rootView, id);
      if (locationCardTypeTv == null) {
        break missingId;
      }

      id = R.id.locationImagesTl;
      // The result is assigned to a TableLayout, so a view with this id of an unrelated class
      // fails here with ClassCastException.
      TableLayout locationImagesTl = ViewBindings.findChildViewById(rootView, id);
      if (locationImagesTl == null) {
        break missingId;
      }

      id = R.id.locationSecondaryButton;
      Button locationSecondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (locationSecondaryButton == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded.
      return new BottomSheetLayoutBinding((NestedScrollView) rootView, bottomSheet,
          closeTaskCardButton, infoPillView, locationActionButton, locationCardDescriptionTv,
          locationCardTitleTv, locationCardTypeTv, locationImagesTl, locationSecondaryButton);
    }
    // id still holds the id of the failed lookup, and the message ends with its package-qualified
    // name, such as package:id/infoPillView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
