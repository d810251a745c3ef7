/*
 * Binds the activity_login layout to an object with a final typed field for each of its nine
 * required views, such as the game code EditText, the next Button and the androidx Toolbar. Both
 * inflate overloads pass the new tree to bind, which looks the ids up in a fixed order and throws
 * naming the first missing one, so a returned binding has no null fields. The root must be a
 * ConstraintLayout, the type getRoot returns; unlike the other fields it is cast, not searched.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView background;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final EditText gameCodeEditText;

  @NonNull
  public final TextView gameNameTextView;

  @NonNull
  public final TextView hintLogin;

  @NonNull
  public final RelativeLayout imageContainer;

  @NonNull
  public final ScrollView joinScrollContainer;

  @NonNull
  public final Toolbar joinToolbar;

  @NonNull
  public final LinearLayout linearLayout;

  /**
   * Only bind calls this, after each view has been found, so every field is assigned once and
   * never null.
   */
  private ActivityLoginBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView background,
      @NonNull Button btnNext, @NonNull EditText gameCodeEditText,
      @NonNull TextView gameNameTextView, @NonNull TextView hintLogin,
      @NonNull RelativeLayout imageContainer, @NonNull ScrollView joinScrollContainer,
      @NonNull Toolbar joinToolbar, @NonNull LinearLayout linearLayout) {
    this.rootView = rootView;
    this.background = background;
    this.btnNext = btnNext;
    this.gameCodeEditText = gameCodeEditText;
    this.gameNameTextView = gameNameTextView;
    this.hintLogin = hintLogin;
    this.imageContainer = imageContainer;
    this.joinScrollContainer = joinScrollContainer;
    this.joinToolbar = joinToolbar;
    this.linearLayout = linearLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, leaving the root detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because attachToRoot is false, parent only supplies layout params; attaching happens in the
    // addView below, which needs parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.background;
      ImageView background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.btnNext;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.gameCodeEditText;
      EditText gameCodeEditText = ViewBindings.findChildViewById(rootView, id);
      if (gameCodeEditText == null) {
        break missingId;
      }

      id = R.id.gameNameTextView;
      TextView gameNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (gameNameTextView == null) {
        break missingId;
      }

      id = R.id.hintLogin;
      TextView hintLogin = ViewBindings.findChildViewById(rootView, id);
      if (hintLogin == null) {
        break missingId;
      }

      id = R.id.imageContainer;
      RelativeLayout imageContainer = ViewBindings.findChildViewById(rootView, id);
      if (imageContainer == null) {
        break missingId;
      }

      id = R.id.joinScrollContainer;
      ScrollView joinScrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (joinScrollContainer == null) {
        break missingId;
      }

      id = R.id.join_toolbar;
      // This is the androidx Toolbar, so a platform android.widget.Toolbar at the same id fails
      // the implied cast with ClassCastException.
      Toolbar joinToolbar = ViewBindings.findChildViewById(rootView, id);
      if (joinToolbar == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      // Reached only when all nine lookups returned views; a root that is not a ConstraintLayout
      // fails this cast after the searches succeed.
      return new ActivityLoginBinding((ConstraintLayout) rootView, background, btnNext,
          gameCodeEditText, gameNameTextView, hintLogin, imageContainer, joinScrollContainer,
          joinToolbar, linearLayout);
    }
    // The break leaves id at the failing lookup, so the message names only the first absent view
    // in check order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
