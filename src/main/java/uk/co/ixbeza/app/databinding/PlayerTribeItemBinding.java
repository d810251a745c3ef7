/*
 * Wraps the player_tribe_item layout, a LinearLayout root holding an ImageView, a TextView and a
 * selected-tick ImageView. inflate creates the layout and passes it to bind, which looks up the
 * three children by id and throws a NullPointerException naming the first one absent. allTeams is
 * not looked up; it is the root view itself under a second name.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class PlayerTribeItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the same object that getRoot returns, not a separate child view.
   */
  @NonNull
  public final LinearLayout allTeams;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView name;

  @NonNull
  public final ImageView selectedTick;

  private PlayerTribeItemBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout allTeams,
      @NonNull ImageView image, @NonNull TextView name, @NonNull ImageView selectedTick) {
    this.rootView = rootView;
    this.allTeams = allTeams;
    this.image = image;
    this.name = name;
    this.selectedTick = selectedTick;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerTribeItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerTribeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.player_tribe_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerTribeItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The root is cast here, before any lookup, so a root of another type fails with
      // ClassCastException even when all children are present.
      LinearLayout TeamRoot = (LinearLayout) rootView;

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

      // The checks run in this order. If image is present but name and selected_tick are both
      // absent, the exception names name.
      id = R.id.selected_tick;
      ImageView selectedTick = ViewBindings.findChildViewById(rootView, id);
      if (selectedTick == null) {
        break missingId;
      }

      return new PlayerTribeItemBinding((LinearLayout) rootView, TeamRoot, image, name,
          selectedTick);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
