/*
 * Binds the activity_preview layout: a RelativeLayout root holding a done button and a
 * FragmentContainerView for a map fragment. Inflate creates the root and passes it to bind, which
 * checks both children by id and throws, naming the missing one, if either is absent.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class ActivityPreviewBinding implements ViewBinding {
  /**
   * Also exposed as previewActivity; both refer to the same root object.
   */
  private final RelativeLayout rootView;

  public final Button doneButton;

  public final RelativeLayout previewActivity;

  public final FragmentContainerView previewMapFragment;

  private ActivityPreviewBinding(RelativeLayout rootView, Button doneButton,
      RelativeLayout previewActivity, FragmentContainerView previewMapFragment) {
    this.rootView = rootView;
    this.doneButton = doneButton;
    this.previewActivity = previewActivity;
    this.previewMapFragment = previewMapFragment;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static ActivityPreviewBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityPreviewBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent, if any, supplies layout params only. Attaching is done below and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityPreviewBinding bind(View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.doneButton;
      Button doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      // The root is the preview view itself, so it is cast rather than looked up. A root of
      // another type throws ClassCastException.
      RelativeLayout previewActivity = (RelativeLayout) rootView;

      id = R.id.preview_map_fragment;
      // This finds only the container view; the fragment it hosts is not looked up here.
      FragmentContainerView previewMapFragment = ViewBindings.findChildViewById(rootView, id);
      if (previewMapFragment == null) {
        break missingId;
      }

      // This repeats the cast that already passed above, so it cannot fail here.
      return new ActivityPreviewBinding((RelativeLayout) rootView, doneButton, previewActivity,
          previewMapFragment);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
