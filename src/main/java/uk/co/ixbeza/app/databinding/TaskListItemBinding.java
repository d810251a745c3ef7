/*
 * Wraps the task_list_item layout, a RelativeLayout root with two ImageViews, a LinearLayout and a
 * TextView. inflate builds the row and delegates to bind. bind finds imgTaksTypeIcon,
 * imgTaskStatus, rlTaskStatus and txtTaskLabel by id in that order and throws a
 * NullPointerException for the first one missing. Only a fully found set produces a binding.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class TaskListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imgTaksTypeIcon;

  @NonNull
  public final ImageView imgTaskStatus;

  /**
   * The view with this id must be a LinearLayout or a subclass of it, or bind fails with
   * ClassCastException.
   */
  @NonNull
  public final LinearLayout rlTaskStatus;

  @NonNull
  public final TextView txtTaskLabel;

  private TaskListItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView imgTaksTypeIcon, @NonNull ImageView imgTaskStatus,
      @NonNull LinearLayout rlTaskStatus, @NonNull TextView txtTaskLabel) {
    this.rootView = rootView;
    this.imgTaksTypeIcon = imgTaksTypeIcon;
    this.imgTaskStatus = imgTaskStatus;
    this.rlTaskStatus = rlTaskStatus;
    this.txtTaskLabel = txtTaskLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TaskListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TaskListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false to the inflater keeps the returned view as the row itself, which bind then
    // casts to RelativeLayout. A null parent is allowed only when attachToParent is false.
    View root = inflater.inflate(R.layout.task_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TaskListItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.imgTaksTypeIcon;
      ImageView imgTaksTypeIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgTaksTypeIcon == null) {
        break missingId;
      }

      id = R.id.imgTaskStatus;
      ImageView imgTaskStatus = ViewBindings.findChildViewById(rootView, id);
      if (imgTaskStatus == null) {
        break missingId;
      }

      id = R.id.rlTaskStatus;
      LinearLayout rlTaskStatus = ViewBindings.findChildViewById(rootView, id);
      if (rlTaskStatus == null) {
        break missingId;
      }

      id = R.id.txtTaskLabel;
      TextView txtTaskLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtTaskLabel == null) {
        break missingId;
      }

      return new TaskListItemBinding((RelativeLayout) rootView, imgTaksTypeIcon, imgTaskStatus,
          rlTaskStatus, txtTaskLabel);
    }
    // For a row missing only txtTaskLabel, the first three lookups succeed, id ends as
    // R.id.txtTaskLabel, and the thrown message names id/txtTaskLabel.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
