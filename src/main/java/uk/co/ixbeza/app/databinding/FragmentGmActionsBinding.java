/*
 * Binds the root LinearLayout of the fragment_gm_actions layout and its two required children, a
 * RecyclerView and a title TextView, to final fields. inflate builds the tree without attaching
 * it, optionally adds it to the parent, then hands it to bind. bind checks gm_actions_list first
 * and title second and throws naming the first one missing.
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

public final class FragmentGmActionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView gmActionsList;

  @NonNull
  public final TextView title;

  private FragmentGmActionsBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView gmActionsList, @NonNull TextView title) {
    this.rootView = rootView;
    this.gmActionsList = gmActionsList;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGmActionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGmActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater, since it would then return the parent instead of
    // the root that bind expects.
    View root = inflater.inflate(R.layout.fragment_gm_actions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGmActionsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.gm_actions_list;
      RecyclerView gmActionsList = ViewBindings.findChildViewById(rootView, id);
      if (gmActionsList == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; both children were found by this point.
      return new FragmentGmActionsBinding((LinearLayout) rootView, gmActionsList, title);
    }
    // Turns the stored int id into its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
