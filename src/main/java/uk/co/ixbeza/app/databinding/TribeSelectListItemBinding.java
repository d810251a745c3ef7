/*
 * Wraps the tribe_select_list_item layout, a ConstraintLayout root with a plain View, tribeColour,
 * and a TextView, tribeName. inflate creates the view and calls bind, which finds both children by
 * id. bind throws a NullPointerException naming the first missing id; otherwise it returns a
 * binding with all three views.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class TribeSelectListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as View, so any widget with this id is accepted; bind does no narrower cast for it.
   */
  @NonNull
  public final View tribeColour;

  @NonNull
  public final TextView tribeName;

  private TribeSelectListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull View tribeColour, @NonNull TextView tribeName) {
    this.rootView = rootView;
    this.tribeColour = tribeColour;
    this.tribeName = tribeName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TribeSelectListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TribeSelectListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate's result as the layout's own root, which bind needs for its
    // ConstraintLayout cast; parent must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.tribe_select_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TribeSelectListItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.tribeColour;
      View tribeColour = ViewBindings.findChildViewById(rootView, id);
      if (tribeColour == null) {
        break missingId;
      }

      id = R.id.tribeName;
      TextView tribeName = ViewBindings.findChildViewById(rootView, id);
      if (tribeName == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after both lookups succeed, so a layout with
      // another root type fails here with ClassCastException.
      return new TribeSelectListItemBinding((ConstraintLayout) rootView, tribeColour, tribeName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
