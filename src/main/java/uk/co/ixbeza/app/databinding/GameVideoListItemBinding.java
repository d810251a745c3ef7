/*
 * Inflates the game video list item layout and binds an ImageView and a TextView to final fields
 * beside a RelativeLayout root. inflate hands the inflated root to bind, which finds both views by
 * id and builds the binding. It throws a NullPointerException naming the first id it could not
 * find.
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

@SuppressWarnings("Validation")
public final class GameVideoListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView title;

  private GameVideoListItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView icon,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.icon = icon;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GameVideoListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root gets no container layout parameters; for a list row, the
    // three-argument form supplies the container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GameVideoListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is fixed to false here and done by hand below, so bind always sees the row's own
    // root.
    View root = inflater.inflate(R.layout.game_video_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GameVideoListItemBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be named in the exception.
    int id;
    // Lookups run icon then title. A null result breaks out with id left at that view, so a
    // missing icon is reported even if title is also absent.
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast requires the row layout's root to be a RelativeLayout.
      return new GameVideoListItemBinding((RelativeLayout) rootView, icon, title);
    }
    // Reached only through a break, and names the view that the row layout lacked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
