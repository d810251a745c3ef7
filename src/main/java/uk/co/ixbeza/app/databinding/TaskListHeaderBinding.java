/*
 * Wraps the task_list_header layout, a RelativeLayout root with seven named children: three
 * ImageViews, a label TextView, a nested RelativeLayout and two more TextViews. Inflation runs
 * through inflate into bind, which fetches the seven children one at a time, setting id before
 * each lookup, and leaves the labeled block at the first null. After the block, the failing id
 * becomes a resource name in the NullPointerException message. When all seven are found, the
 * binding is built with the root cast to RelativeLayout.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class TaskListHeaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imgDropdown;

  @NonNull
  public final ImageView imgLock;

  @NonNull
  public final ImageView imgVisibility;

  @NonNull
  public final TextView lblListHeader;

  /**
   * This is a RelativeLayout found by id like the other children. txtLozenge is looked up from the
   * root separately, not through this view.
   */
  @NonNull
  public final RelativeLayout rlLozenge;

  @NonNull
  public final TextView txtLozenge;

  @NonNull
  public final TextView txtTaskGroupPoints;

  private TaskListHeaderBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imgDropdown,
      @NonNull ImageView imgLock, @NonNull ImageView imgVisibility, @NonNull TextView lblListHeader,
      @NonNull RelativeLayout rlLozenge, @NonNull TextView txtLozenge,
      @NonNull TextView txtTaskGroupPoints) {
    this.rootView = rootView;
    this.imgDropdown = imgDropdown;
    this.imgLock = imgLock;
    this.imgVisibility = imgVisibility;
    this.lblListHeader = lblListHeader;
    this.rlLozenge = rlLozenge;
    this.txtLozenge = txtLozenge;
    this.txtTaskGroupPoints = txtTaskGroupPoints;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TaskListHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TaskListHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated against the parent but not attached, because bind needs the layout's
    // own root rather than the parent that inflate returns on attach.
    View root = inflater.inflate(R.layout.task_list_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TaskListHeaderBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.imgDropdown;
      ImageView imgDropdown = ViewBindings.findChildViewById(rootView, id);
      if (imgDropdown == null) {
        break missingId;
      }

      id = R.id.imgLock;
      ImageView imgLock = ViewBindings.findChildViewById(rootView, id);
      if (imgLock == null) {
        break missingId;
      }

      id = R.id.imgVisibility;
      ImageView imgVisibility = ViewBindings.findChildViewById(rootView, id);
      if (imgVisibility == null) {
        break missingId;
      }

      id = R.id.lblListHeader;
      TextView lblListHeader = ViewBindings.findChildViewById(rootView, id);
      if (lblListHeader == null) {
        break missingId;
      }

      // findChildViewById is generic, so a view with this id but a different type fails at this
      // assignment with ClassCastException rather than through the missing-id path.
      id = R.id.rlLozenge;
      RelativeLayout rlLozenge = ViewBindings.findChildViewById(rootView, id);
      if (rlLozenge == null) {
        break missingId;
      }

      id = R.id.txtLozenge;
      TextView txtLozenge = ViewBindings.findChildViewById(rootView, id);
      if (txtLozenge == null) {
        break missingId;
      }

      id = R.id.txtTaskGroupPoints;
      TextView txtTaskGroupPoints = ViewBindings.findChildViewById(rootView, id);
      if (txtTaskGroupPoints == null) {
        break missingId;
      }

      return new TaskListHeaderBinding((RelativeLayout) rootView, imgDropdown, imgLock,
          imgVisibility, lblListHeader, rlLozenge, txtLozenge, txtTaskGroupPoints);
    }
    // If imgDropdown through lblListHeader are present and rlLozenge is absent, id is
    // R.id.rlLozenge here and the message ends with id/rlLozenge.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
