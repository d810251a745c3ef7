/*
 * Gives typed access to the views of the activity_choose_task layout. inflate builds the tree and
 * delegates to bind. bind finds three required children by id, throws on the first absent one, and
 * wraps them with the root in an instance whose fields are all final. The root must be a
 * RelativeLayout; it serves both as the value of getRoot and as rlBackground.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class ActivityChooseTaskBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final LinearLayout controls;

  /**
   * This container is found by id; bind only checks that it exists and does not touch its
   * children.
   */
  @NonNull
  public final LinearLayout llTaskChoice;

  @NonNull
  public final RelativeLayout rlBackground;

  private ActivityChooseTaskBinding(@NonNull RelativeLayout rootView, @NonNull Button btnCancel,
      @NonNull LinearLayout controls, @NonNull LinearLayout llTaskChoice,
      @NonNull RelativeLayout rlBackground) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.controls = controls;
    this.llTaskChoice = llTaskChoice;
    this.rlBackground = rlBackground;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChooseTaskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChooseTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_choose_task, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChooseTaskBinding bind(@NonNull View rootView) {
    int id;
    // id always carries the last id searched, so after a break it identifies the missing view.
    // With btnCancel present and controls absent, the message names R.id.controls and llTaskChoice
    // is never looked up.
    missingId: {
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.controls;
      LinearLayout controls = ViewBindings.findChildViewById(rootView, id);
      if (controls == null) {
        break missingId;
      }

      id = R.id.llTaskChoice;
      LinearLayout llTaskChoice = ViewBindings.findChildViewById(rootView, id);
      if (llTaskChoice == null) {
        break missingId;
      }

      RelativeLayout rlBackground = (RelativeLayout) rootView;

      return new ActivityChooseTaskBinding((RelativeLayout) rootView, btnCancel, controls,
          llTaskChoice, rlBackground);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
