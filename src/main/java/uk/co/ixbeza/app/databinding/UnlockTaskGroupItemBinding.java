/*
 * Binds the three child views of the unlock task group item layout (two buttons and a name label)
 * to typed fields under a FrameLayout root. The inflate overloads inflate the layout without
 * attaching it, add it to the parent only if asked, then pass the root to bind. bind finds each
 * child by id and either builds the binding or throws, naming the first view it could not find.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class UnlockTaskGroupItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button activateTaskGroup;

  @NonNull
  public final TextView taskGroupName;

  @NonNull
  public final Button unlockTaskGroup;

  private UnlockTaskGroupItemBinding(@NonNull FrameLayout rootView,
      @NonNull Button activateTaskGroup, @NonNull TextView taskGroupName,
      @NonNull Button unlockTaskGroup) {
    this.rootView = rootView;
    this.activateTaskGroup = activateTaskGroup;
    this.taskGroupName = taskGroupName;
    this.unlockTaskGroup = unlockTaskGroup;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UnlockTaskGroupItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UnlockTaskGroupItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached and attaches afterwards, so when attachToParent is true the parent
    // must not be null.
    View root = inflater.inflate(R.layout.unlock_task_group_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UnlockTaskGroupItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so the error can name the missing view.
    int id;
    // Lookups run in a fixed order, and the first null leaves this block at once, skipping the
    // remaining lookups.
    missingId: {
      id = R.id.activateTaskGroup;
      Button activateTaskGroup = ViewBindings.findChildViewById(rootView, id);
      if (activateTaskGroup == null) {
        break missingId;
      }

      id = R.id.taskGroupName;
      TextView taskGroupName = ViewBindings.findChildViewById(rootView, id);
      if (taskGroupName == null) {
        break missingId;
      }

      id = R.id.unlockTaskGroup;
      Button unlockTaskGroup = ViewBindings.findChildViewById(rootView, id);
      if (unlockTaskGroup == null) {
        break missingId;
      }

      // The cast relies on the layout's root being a FrameLayout.
      return new UnlockTaskGroupItemBinding((FrameLayout) rootView, activateTaskGroup,
          taskGroupName, unlockTaskGroup);
    }
    // Reached only through a break, when id still holds the id of the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
