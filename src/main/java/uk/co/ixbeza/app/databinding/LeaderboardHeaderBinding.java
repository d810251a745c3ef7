/*
 * Wraps a leaderboard_header view tree: a RelativeLayout root holding two TextViews, name and
 * points. Both inflate overloads end in bind, which looks up name, then points, and builds the
 * binding only if both are found.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class LeaderboardHeaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView points;

  private LeaderboardHeaderBinding(@NonNull RelativeLayout rootView, @NonNull TextView name,
      @NonNull TextView points) {
    this.rootView = rootView;
    this.name = name;
    this.points = points;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LeaderboardHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LeaderboardHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.leaderboard_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LeaderboardHeaderBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup so that breaking out of this block leaves it on the failing ID;
    // if name is absent, points is never searched and the message names name.
    missingId: {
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

      return new LeaderboardHeaderBinding((RelativeLayout) rootView, name, points);
    }
    // Reached only through a break; getResourceName turns the leftover integer ID into its
    // resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
