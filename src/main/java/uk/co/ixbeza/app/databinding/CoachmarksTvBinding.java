/*
 * Wraps the coachmarks_tv layout, whose root is a single TextView. The inflate overloads build the
 * view tree and pass it to bind, which uses that root both as getRoot and as coachmarksText, so
 * both always refer to the same object.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import uk.co.ixbeza.app.R;

public final class CoachmarksTvBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView coachmarksText;

  private CoachmarksTvBinding(@NonNull TextView rootView, @NonNull TextView coachmarksText) {
    this.rootView = rootView;
    this.coachmarksText = coachmarksText;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static CoachmarksTvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CoachmarksTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and then adding the view by hand lets the inflater size
    // the root for the parent while bind still receives the inflated root, not the parent. If
    // attachToParent is true, parent must be non-null, because addView is called on it directly.
    View root = inflater.inflate(R.layout.coachmarks_tv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CoachmarksTvBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    TextView coachmarksText = (TextView) rootView;

    return new CoachmarksTvBinding((TextView) rootView, coachmarksText);
  }
}
