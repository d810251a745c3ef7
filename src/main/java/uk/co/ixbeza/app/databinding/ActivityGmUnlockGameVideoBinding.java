/*
 * Binds the activity_gm_unlock_game_video layout, giving final typed access to its RecyclerView
 * and the TextView txtNoGameVideos under a RelativeLayout root. Both inflate overloads end in
 * bind, which checks the two ids in order and throws for the first missing one; the root itself
 * serves as rlBackground.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class ActivityGmUnlockGameVideoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RelativeLayout rlBackground;

  @NonNull
  public final TextView txtNoGameVideos;

  private ActivityGmUnlockGameVideoBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull RelativeLayout rlBackground,
      @NonNull TextView txtNoGameVideos) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.rlBackground = rlBackground;
    this.txtNoGameVideos = txtNoGameVideos;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGmUnlockGameVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGmUnlockGameVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated detached, with parent used only for layout params; attachToParent true
    // adds it by hand and so needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_gm_unlock_game_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGmUnlockGameVideoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.recyclerView;
      // RecyclerView comes from androidx; an id bound to a different class throws
      // ClassCastException here, not the missing-view exception.
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Needs no lookup and so no break; it only requires the root to be a RelativeLayout.
      RelativeLayout rlBackground = (RelativeLayout) rootView;

      id = R.id.txtNoGameVideos;
      TextView txtNoGameVideos = ViewBindings.findChildViewById(rootView, id);
      if (txtNoGameVideos == null) {
        break missingId;
      }

      return new ActivityGmUnlockGameVideoBinding((RelativeLayout) rootView, recyclerView,
          rlBackground, txtNoGameVideos);
    }
    // If recyclerView was missing, txtNoGameVideos is never checked, because id still holds the
    // first failing value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
