/*
 * Wraps a leaderboard_tribe_item view tree: a RelativeLayout root with two ImageViews, captain and
 * image, and two TextViews, name and points. Both inflate overloads feed the new tree to bind,
 * which looks up the four children in that order and returns a binding only when all exist;
 * otherwise it throws naming the first missing ID.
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

public final class LeaderboardTribeItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView captain;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView points;

  /**
   * Only bind calls this, after every lookup has returned non-null, so the fields hold no nulls.
   */
  private LeaderboardTribeItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView captain,
      @NonNull ImageView image, @NonNull TextView name, @NonNull TextView points) {
    this.rootView = rootView;
    this.captain = captain;
    this.image = image;
    this.name = name;
    this.points = points;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LeaderboardTribeItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LeaderboardTribeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.leaderboard_tribe_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LeaderboardTribeItemBinding bind(@NonNull View rootView) {
    int id;
    // Each id assignment comes before its lookup, so a break carries that value to the error path
    // below; for example, a missing image leaves id = R.id.image.
    missingId: {
      id = R.id.captain;
      ImageView captain = ViewBindings.findChildViewById(rootView, id);
      if (captain == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.points;
      TextView points = ViewBindings.findChildViewById(rootView, id);
      if (points == null) {
        break missingId;
      }

      return new LeaderboardTribeItemBinding((RelativeLayout) rootView, captain, image, name,
          points);
    }
    // The integer ID is turned into its resource name so the message shows the layout's ID instead
    // of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
