/*
 * Binds the activity_preview_shared_task layout: a RelativeLayout root, also exposed as
 * rlBackground, with one required FrameLayout child. With only one lookup, bind checks and throws
 * directly instead of breaking out of a labelled block.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class ActivityPreviewSharedTaskBinding implements ViewBinding {
  private final RelativeLayout rootView;

  public final RelativeLayout rlBackground;

  public final FrameLayout stepContainer;

  private ActivityPreviewSharedTaskBinding(RelativeLayout rootView, RelativeLayout rlBackground,
      FrameLayout stepContainer) {
    this.rootView = rootView;
    this.rlBackground = rlBackground;
    this.stepContainer = stepContainer;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static ActivityPreviewSharedTaskBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityPreviewSharedTaskBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_preview_shared_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityPreviewSharedTaskBinding bind(View rootView) {
    // The cast comes before the lookup, so a root of the wrong type fails with ClassCastException
    // before any missing-view check runs.
    RelativeLayout rlBackground = (RelativeLayout) rootView;

    int id = R.id.step_container;
    FrameLayout stepContainer = ViewBindings.findChildViewById(rootView, id);
    // A null result means no view under the root carries this id. The message then gives its full
    // resource name from getResourceName.
    if (stepContainer == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The same root fills both the root and rlBackground fields.
    return new ActivityPreviewSharedTaskBinding((RelativeLayout) rootView, rlBackground,
        stepContainer);
  }
}
