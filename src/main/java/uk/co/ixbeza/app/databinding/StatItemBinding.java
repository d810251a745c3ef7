/*
 * Wraps the stat_item layout, a LinearLayout root with two TextViews, txtInfo and txtTitle.
 * inflate builds the view and calls bind, which finds txtInfo and then txtTitle by id. It returns
 * the binding only when both exist; otherwise it throws a NullPointerException naming the id that
 * failed.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class StatItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView txtInfo;

  @NonNull
  public final TextView txtTitle;

  private StatItemBinding(@NonNull LinearLayout rootView, @NonNull TextView txtInfo,
      @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.txtInfo = txtInfo;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StatItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StatItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attach set to false lets the inflated root take layout params from the
    // parent. The optional attach happens separately just below.
    View root = inflater.inflate(R.layout.stat_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StatItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.txtInfo;
      TextView txtInfo = ViewBindings.findChildViewById(rootView, id);
      if (txtInfo == null) {
        break missingId;
      }

      // This line is reached only after txtInfo was found, so when both are missing the error
      // reports txtInfo.
      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // The cast to LinearLayout comes after both lookups, so a wrong root type shows up as
      // ClassCastException only when both children exist.
      return new StatItemBinding((LinearLayout) rootView, txtInfo, txtTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
