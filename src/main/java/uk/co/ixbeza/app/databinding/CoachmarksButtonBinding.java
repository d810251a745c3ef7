/*
 * Wraps the coachmarks_button layout, whose root is itself an AppCompatButton with no children to
 * look up. rootView and coachmarksBtn refer to the same button, so either can be used.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;

import uk.co.ixbeza.app.R;

public final class CoachmarksButtonBinding implements ViewBinding {
  @NonNull
  private final AppCompatButton rootView;

  @NonNull
  public final AppCompatButton coachmarksBtn;

  private CoachmarksButtonBinding(@NonNull AppCompatButton rootView,
      @NonNull AppCompatButton coachmarksBtn) {
    this.rootView = rootView;
    this.coachmarksBtn = coachmarksBtn;
  }

  @Override
  @NonNull
  public AppCompatButton getRoot() {
    return rootView;
  }

  @NonNull
  public static CoachmarksButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CoachmarksButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to addView so that inflate returns the button itself. parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.coachmarks_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CoachmarksButtonBinding bind(@NonNull View rootView) {
    // This explicit check gives a NullPointerException naming rootView before the cast. A view
    // that is not a button fails the cast with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    AppCompatButton coachmarksBtn = (AppCompatButton) rootView;

    return new CoachmarksButtonBinding((AppCompatButton) rootView, coachmarksBtn);
  }
}
