/*
 * Wraps the photo_wall_single_task layout, whose root is a LinearLayout, and keeps typed
 * references to its RecyclerView and TextView children. Callers either inflate the layout through
 * one of the inflate overloads, which both end in bind, or hand an already inflated view straight
 * to bind. bind resolves each child by id and throws an exception naming the first id it cannot
 * find, so any binding it returns has every field set.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class PhotoWallSingleTaskBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView responsesRv;

  @NonNull
  public final TextView taskNameTv;

  private PhotoWallSingleTaskBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView responsesRv, @NonNull TextView taskNameTv) {
    this.rootView = rootView;
    this.responsesRv = responsesRv;
    this.taskNameTv = taskNameTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoWallSingleTaskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoWallSingleTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach set to false, so the inflater can take layout params from
    // it without adding the view. The view is added explicitly below, which needs a non-null
    // parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.photo_wall_single_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoWallSingleTaskBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // id is set before each lookup, so after a break it still holds the id that failed. If both
      // children are absent, the message names responsesRv because it is checked first.
      id = R.id.responsesRv;
      RecyclerView responsesRv = ViewBindings.findChildViewById(rootView, id);
      if (responsesRv == null) {
        break missingId;
      }

      id = R.id.taskNameTv;
      TextView taskNameTv = ViewBindings.findChildViewById(rootView, id);
      if (taskNameTv == null) {
        break missingId;
      }

      return new PhotoWallSingleTaskBinding((LinearLayout) rootView, responsesRv, taskNameTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
