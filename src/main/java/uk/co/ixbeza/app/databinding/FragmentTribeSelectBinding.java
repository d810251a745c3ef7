/*
 * Inflates the tribe selection layout and binds a title, subtitle, separator and ListView to final
 * fields beside a ConstraintLayout root. Each inflate path ends in bind, which looks up all four
 * by id before calling the private constructor. It either returns a complete binding or throws a
 * NullPointerException naming the first id it could not find.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

@SuppressWarnings("Validation")
public final class FragmentTribeSelectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as a plain View, so any kind of view carrying this id satisfies the lookup.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  @NonNull
  public final ListView tribeListView;

  /**
   * Called from bind alone, after all four views have been found.
   */
  private FragmentTribeSelectBinding(@NonNull ConstraintLayout rootView, @NonNull View separator,
      @NonNull TextView subtitle, @NonNull TextView title, @NonNull ListView tribeListView) {
    this.rootView = rootView;
    this.separator = separator;
    this.subtitle = subtitle;
    this.title = title;
    this.tribeListView = tribeListView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTribeSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTribeSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs the root's layout parameters here; any attaching happens in the next
    // step, so bind always receives the inflated root.
    View root = inflater.inflate(R.layout.fragment_tribe_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTribeSelectBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be named in the exception.
    int id;
    // The lookups run in order separator, subtitle, title, tribeListView. The first null result
    // leaves id at that view's id and jumps past the return, to the exception code.
    missingId: {
      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tribeListView;
      ListView tribeListView = ViewBindings.findChildViewById(rootView, id);
      if (tribeListView == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a ConstraintLayout, the type getRoot returns.
      return new FragmentTribeSelectBinding((ConstraintLayout) rootView, separator, subtitle, title,
          tribeListView);
    }
    // Turns the remaining id into its resource name so the exception states which view the layout
    // lacked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
