/*
 * Wraps the task_code_list_item layout, a ConstraintLayout row with three TextViews: codePrefixTv,
 * codeTv and taskName. inflate creates the row and passes it to bind, which resolves the three
 * children by id in that order. bind throws a NullPointerException naming the first missing one;
 * otherwise it returns a binding holding the root and all three.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class TaskCodeListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView codePrefixTv;

  @NonNull
  public final TextView codeTv;

  @NonNull
  public final TextView taskName;

  private TaskCodeListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView codePrefixTv, @NonNull TextView codeTv, @NonNull TextView taskName) {
    this.rootView = rootView;
    this.codePrefixTv = codePrefixTv;
    this.codeTv = codeTv;
    this.taskName = taskName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TaskCodeListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TaskCodeListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here makes inflate return the row itself rather than the parent. bind needs
    // that, since it casts the view to ConstraintLayout.
    View root = inflater.inflate(R.layout.task_code_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TaskCodeListItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.codePrefixTv;
      TextView codePrefixTv = ViewBindings.findChildViewById(rootView, id);
      if (codePrefixTv == null) {
        break missingId;
      }

      id = R.id.codeTv;
      TextView codeTv = ViewBindings.findChildViewById(rootView, id);
      if (codeTv == null) {
        break missingId;
      }

      id = R.id.taskName;
      TextView taskName = ViewBindings.findChildViewById(rootView, id);
      if (taskName == null) {
        break missingId;
      }

      return new TaskCodeListItemBinding((ConstraintLayout) rootView, codePrefixTv, codeTv,
          taskName);
    }
    // When the break leaves the block, id still holds the last value assigned, which is the lookup
    // that just failed; for a missing codeTv it is R.id.codeTv.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
