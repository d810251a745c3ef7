/*
 * Wraps the coachmarks_button_landscape layout, laid out like the coachmarks_button binding: the
 * root is a single AppCompatButton and nothing is looked up by id. rootView and
 * coachmarksBtnLandscape hold the same button.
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

public final class CoachmarksButtonLandscapeBinding implements ViewBinding {
  @NonNull
  private final AppCompatButton rootView;

  @NonNull
  public final AppCompatButton coachmarksBtnLandscape;

  private CoachmarksButtonLandscapeBinding(@NonNull AppCompatButton rootView,
      @NonNull AppCompatButton coachmarksBtnLandscape) {
    this.rootView = rootView;
    this.coachmarksBtnLandscape = coachmarksBtnLandscape;
  }

  @Override
  @NonNull
  public AppCompatButton getRoot() {
    return rootView;
  }

  @NonNull
  public static CoachmarksButtonLandscapeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CoachmarksButtonLandscapeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the button itself rather than parent; it is attached by addView only
    // when asked, and that needs a non-null parent.
    View root = inflater.inflate(R.layout.coachmarks_button_landscape, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CoachmarksButtonLandscapeBinding bind(@NonNull View rootView) {
    // A null root is rejected with a NullPointerException naming rootView, before the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the view passed in is not an AppCompatButton.
    AppCompatButton coachmarksBtnLandscape = (AppCompatButton) rootView;

    return new CoachmarksButtonLandscapeBinding((AppCompatButton) rootView,
        coachmarksBtnLandscape);
  }
}
