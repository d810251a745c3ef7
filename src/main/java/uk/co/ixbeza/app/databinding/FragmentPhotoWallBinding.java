/*
 * Binds fragment_photo_wall: a ConstraintLayout root with a featured section (a LinearLayout and
 * its RecyclerView), a second RecyclerView for tasks, and a FrameLayout used as a modal container.
 * Either inflate overload parses the layout without attaching it and passes the root to bind. bind
 * checks the four IDs in a fixed order and throws a NullPointerException naming the first one
 * missing.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class FragmentPhotoWallBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout featuredLl;

  @NonNull
  public final RecyclerView featuredRv;

  @NonNull
  public final FrameLayout modalContainer;

  @NonNull
  public final RecyclerView tasksRv;

  private FragmentPhotoWallBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout featuredLl, @NonNull RecyclerView featuredRv,
      @NonNull FrameLayout modalContainer, @NonNull RecyclerView tasksRv) {
    this.rootView = rootView;
    this.featuredLl = featuredLl;
    this.featuredRv = featuredRv;
    this.modalContainer = modalContainer;
    this.tasksRv = tasksRv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPhotoWallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPhotoWallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the call returns the layout root; a true attachToParent
    // then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.fragment_photo_wall, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPhotoWallBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in this order; if featuredRv and tasksRv are both missing, the message names
      // featuredRv.
      id = R.id.featuredLl;
      LinearLayout featuredLl = ViewBindings.findChildViewById(rootView, id);
      if (featuredLl == null) {
        break missingId;
      }

      id = R.id.featuredRv;
      // Both RecyclerViews are found by distinct IDs, so a missing featured list and a missing
      // tasks list give different messages.
      RecyclerView featuredRv = ViewBindings.findChildViewById(rootView, id);
      if (featuredRv == null) {
        break missingId;
      }

      // The field is camel-cased but the layout ID is modal_container, and a failure reports that
      // ID in this snake-cased form.
      id = R.id.modal_container;
      FrameLayout modalContainer = ViewBindings.findChildViewById(rootView, id);
      if (modalContainer == null) {
        break missingId;
      }

      id = R.id.tasksRv;
      RecyclerView tasksRv = ViewBindings.findChildViewById(rootView, id);
      if (tasksRv == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new FragmentPhotoWallBinding((ConstraintLayout) rootView, featuredLl, featuredRv,
          modalContainer, tasksRv);
    }
    // getResourceName yields the readable "package:type/entry" name of the missing ID for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
