/*
 * Binds the fragment_route_detail layout, whose root is a ConstraintLayout, to five typed child
 * fields. Both inflate overloads create the views and pass the root to bind. bind checks the ids
 * one after another and constructs the object only if all are found; otherwise it throws with the
 * first missing id's resource name.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

/**
 * Instances exist only through bind, so the root and all five child fields are non-null once
 * returned.
 */
public final class FragmentRouteDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button dismissButton;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final TextView headerTv;

  /**
   * A nested ConstraintLayout found by id under the root. It is a separate view from the root,
   * even though both have the same type.
   */
  @NonNull
  public final ConstraintLayout routeContainer;

  @NonNull
  public final TextView subtitleTv;

  private FragmentRouteDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button dismissButton, @NonNull LinearLayout header, @NonNull TextView headerTv,
      @NonNull ConstraintLayout routeContainer, @NonNull TextView subtitleTv) {
    this.rootView = rootView;
    this.dismissButton = dismissButton;
    this.header = header;
    this.headerTv = headerTv;
    this.routeContainer = routeContainer;
    this.subtitleTv = subtitleTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRouteDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRouteDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the returned view is the layout root. The manual addView below needs
    // parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_route_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRouteDetailBinding bind(@NonNull View rootView) {
    // The first missing view leaves the block with its id for the error below.
    int id;
    missingId: {
      // Lookups run in field order, so when several ids are missing, only the first, counting from
      // dismissButton, is reported.
      id = R.id.dismissButton;
      Button dismissButton = ViewBindings.findChildViewById(rootView, id);
      if (dismissButton == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.headerTv;
      TextView headerTv = ViewBindings.findChildViewById(rootView, id);
      if (headerTv == null) {
        break missingId;
      }

      id = R.id.routeContainer;
      ConstraintLayout routeContainer = ViewBindings.findChildViewById(rootView, id);
      if (routeContainer == null) {
        break missingId;
      }

      id = R.id.subtitleTv;
      TextView subtitleTv = ViewBindings.findChildViewById(rootView, id);
      if (subtitleTv == null) {
        break missingId;
      }

      // Reached only when all five views were found. The root cast fails with ClassCastException
      // if the layout root is not a ConstraintLayout.
      return new FragmentRouteDetailBinding((ConstraintLayout) rootView, dismissButton, header,
          headerTv, routeContainer, subtitleTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
