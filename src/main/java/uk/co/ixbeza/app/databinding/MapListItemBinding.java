/*
 * Wraps a map_list_item view tree: a LinearLayout root holding an icon, two TextViews and a
 * RelativeLayout wrapper. Both inflate overloads pass the fresh tree to bind, which finds icon,
 * taskCount, txtMapName and wrapper by ID in that order and builds the binding only when all four
 * exist.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class MapListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView taskCount;

  @NonNull
  public final TextView txtMapName;

  /**
   * Unlike cycleMapWrapper in MapCycleItemBinding, this wrapper is a child found by ID, not the
   * root.
   */
  @NonNull
  public final RelativeLayout wrapper;

  private MapListItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon,
      @NonNull TextView taskCount, @NonNull TextView txtMapName, @NonNull RelativeLayout wrapper) {
    this.rootView = rootView;
    this.icon = icon;
    this.taskCount = taskCount;
    this.txtMapName = txtMapName;
    this.wrapper = wrapper;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false returns the inflated root rather than parent, and
    // lets the root's layout params be built for that parent.
    View root = inflater.inflate(R.layout.map_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapListItemBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out with id still set to the ID just searched, so later lookups are
    // skipped; with txtMapName missing, wrapper is never searched.
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.taskCount;
      TextView taskCount = ViewBindings.findChildViewById(rootView, id);
      if (taskCount == null) {
        break missingId;
      }

      id = R.id.txtMapName;
      TextView txtMapName = ViewBindings.findChildViewById(rootView, id);
      if (txtMapName == null) {
        break missingId;
      }

      id = R.id.wrapper;
      RelativeLayout wrapper = ViewBindings.findChildViewById(rootView, id);
      if (wrapper == null) {
        break missingId;
      }

      return new MapListItemBinding((LinearLayout) rootView, icon, taskCount, txtMapName, wrapper);
    }
    // The error names the resource through getResourceName rather than printing the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
