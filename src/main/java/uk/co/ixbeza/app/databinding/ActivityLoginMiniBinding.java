/*
 * Gives typed references to the views of the activity_login_mini layout, so callers need no
 * findViewById calls or casts. Either inflate overload inflates the layout and passes the new root
 * to bind. Bind can also be called directly on a view that is already inflated. It resolves each
 * required child by id and only then calls the private constructor, so a finished instance never
 * holds a null view. The root ConstraintLayout is exposed both through getRoot and as
 * rlBackground.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class ActivityLoginMiniBinding implements ViewBinding {
  /**
   * Root of the inflated layout; getRoot returns it as a ConstraintLayout rather than a plain
   * View.
   */
  private final ConstraintLayout rootView;

  public final Button btnNext;

  public final EditText gameCodeEditText;

  public final LinearLayout linearLayout;

  public final ConstraintLayout rlBackground;

  public final TextView supportTv;

  public final TextView versionCode;

  private ActivityLoginMiniBinding(ConstraintLayout rootView, Button btnNext,
      EditText gameCodeEditText, LinearLayout linearLayout, ConstraintLayout rlBackground,
      TextView supportTv, TextView versionCode) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.gameCodeEditText = gameCodeEditText;
    this.linearLayout = linearLayout;
    this.rlBackground = rlBackground;
    this.supportTv = supportTv;
    this.versionCode = versionCode;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ActivityLoginMiniBinding inflate(LayoutInflater inflater) {
    // With a null parent, the root gets no layout params from a container, so use the
    // three-argument form when the view will be placed in one.
    return inflate(inflater, null, false);
  }

  public static ActivityLoginMiniBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing false and then adding the view below leaves attachment to the caller. Parent must be
    // non-null when attachToParent is true, because addView is then called on it.
    View root = inflater.inflate(R.layout.activity_login_mini, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityLoginMiniBinding bind(View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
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

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      // The root is itself the background view, so it needs no lookup. A root of any other type
      // makes this cast throw ClassCastException.
      ConstraintLayout rlBackground = (ConstraintLayout) rootView;

      id = R.id.supportTv;
      TextView supportTv = ViewBindings.findChildViewById(rootView, id);
      if (supportTv == null) {
        break missingId;
      }

      id = R.id.versionCode;
      TextView versionCode = ViewBindings.findChildViewById(rootView, id);
      if (versionCode == null) {
        break missingId;
      }

      return new ActivityLoginMiniBinding((ConstraintLayout) rootView, btnNext, gameCodeEditText,
          linearLayout, rlBackground, supportTv, versionCode);
    }
    // Lookups run in field order, so if supportTv and versionCode are both absent, the message
    // names only supportTv.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
