/*
 * Exposes the controls and texts of the activity_game_finished layout as final fields on one
 * binding object. A caller either inflates the layout through one of the inflate overloads or
 * passes an existing root to bind. Either way, bind resolves six required children by id and casts
 * the root to RelativeLayout. Construction happens only after every lookup succeeds, so callers
 * can use each field without a null check.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class ActivityGameFinishedBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnContinue;

  @NonNull
  public final ImageButton btnOpenMap;

  @NonNull
  public final LinearLayout controls;

  @NonNull
  public final TextView openMapText;

  /**
   * Assigned by bind from the root through a cast, so it is the same object as rootView.
   */
  @NonNull
  public final RelativeLayout rlBackground;

  @NonNull
  public final TextView txtChallengeText;

  @NonNull
  public final TextView txtGameFinishedMessage;

  private ActivityGameFinishedBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnContinue, @NonNull ImageButton btnOpenMap,
      @NonNull LinearLayout controls, @NonNull TextView openMapText,
      @NonNull RelativeLayout rlBackground, @NonNull TextView txtChallengeText,
      @NonNull TextView txtGameFinishedMessage) {
    this.rootView = rootView;
    this.btnContinue = btnContinue;
    this.btnOpenMap = btnOpenMap;
    this.controls = controls;
    this.openMapText = openMapText;
    this.rlBackground = rlBackground;
    this.txtChallengeText = txtChallengeText;
    this.txtGameFinishedMessage = txtGameFinishedMessage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGameFinishedBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so layout parameters from the root element are applied without a parent,
    // and the tree is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGameFinishedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; the addView call below is the only path that attaches,
    // and it needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_game_finished, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGameFinishedBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order the fields are declared. For instance, if the first four views
    // exist but txtChallengeText does not, id equals R.id.txtChallengeText at the break, and
    // txtGameFinishedMessage is not looked up.
    missingId: {
      id = R.id.btnContinue;
      Button btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.btnOpenMap;
      ImageButton btnOpenMap = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenMap == null) {
        break missingId;
      }

      id = R.id.controls;
      LinearLayout controls = ViewBindings.findChildViewById(rootView, id);
      if (controls == null) {
        break missingId;
      }

      id = R.id.openMapText;
      TextView openMapText = ViewBindings.findChildViewById(rootView, id);
      if (openMapText == null) {
        break missingId;
      }

      // A ClassCastException is thrown here if the inflated root is some other view type.
      RelativeLayout rlBackground = (RelativeLayout) rootView;

      id = R.id.txtChallengeText;
      TextView txtChallengeText = ViewBindings.findChildViewById(rootView, id);
      if (txtChallengeText == null) {
        break missingId;
      }

      id = R.id.txtGameFinishedMessage;
      TextView txtGameFinishedMessage = ViewBindings.findChildViewById(rootView, id);
      if (txtGameFinishedMessage == null) {
        break missingId;
      }

      return new ActivityGameFinishedBinding((RelativeLayout) rootView, btnContinue, btnOpenMap,
          controls, openMapText, rlBackground, txtChallengeText, txtGameFinishedMessage);
    }
    // The message uses the resource name for id rather than its raw integer, naming the first
    // required view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
