/*
 * Gives typed access to the mapList RecyclerView and the title TextView of the
 * fragment_map_chooser layout, whose root must be a LinearLayout. inflate parses the layout
 * detached and hands the root to bind, or callers pass an existing view to bind. bind checks both
 * IDs and throws a NullPointerException naming the first one that is absent.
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

public final class FragmentMapChooserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView mapList;

  @NonNull
  public final TextView title;

  private FragmentMapChooserBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView mapList,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.mapList = mapList;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMapChooserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMapChooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the returned view is the layout root; it is added to
    // parent only on request, and a true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_map_chooser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMapChooserBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // mapList is checked before title, so if both are missing the message names mapList.
      id = R.id.mapList;
      RecyclerView mapList = ViewBindings.findChildViewById(rootView, id);
      if (mapList == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Fails with ClassCastException unless the root is a LinearLayout.
      return new FragmentMapChooserBinding((LinearLayout) rootView, mapList, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
