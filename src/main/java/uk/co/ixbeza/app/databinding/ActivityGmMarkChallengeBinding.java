/*
 * Binds the activity_gm_mark_challenge layout to an object that exposes each required view as a
 * final typed field, among them the points EditText, three TextViews and the FrameLayout
 * flChallengeMediaContainer. Either inflate overload builds the tree and passes it to bind, which
 * resolves nine ids in a fixed order and throws at the first one absent, so a returned binding
 * never holds null. The root view is reused as rlBackground, which ties the binding to a
 * RelativeLayout root.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class ActivityGmMarkChallengeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnContinue;

  @NonNull
  public final LinearLayout controls;

  @NonNull
  public final EditText etPoints;

  @NonNull
  public final FrameLayout flChallengeMediaContainer;

  @NonNull
  public final RelativeLayout rlBackground;

  @NonNull
  public final LinearLayout splitterHairline;

  @NonNull
  public final TextView txtChallengeText;

  @NonNull
  public final TextView txtStepText;

  @NonNull
  public final TextView txtSubmittedBy;

  /**
   * Private so that every instance comes from bind, which has already checked each argument for
   * null.
   */
  private ActivityGmMarkChallengeBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnCancel, @NonNull Button btnContinue, @NonNull LinearLayout controls,
      @NonNull EditText etPoints, @NonNull FrameLayout flChallengeMediaContainer,
      @NonNull RelativeLayout rlBackground, @NonNull LinearLayout splitterHairline,
      @NonNull TextView txtChallengeText, @NonNull TextView txtStepText,
      @NonNull TextView txtSubmittedBy) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnContinue = btnContinue;
    this.controls = controls;
    this.etPoints = etPoints;
    this.flChallengeMediaContainer = flChallengeMediaContainer;
    this.rlBackground = rlBackground;
    this.splitterHairline = splitterHairline;
    this.txtChallengeText = txtChallengeText;
    this.txtStepText = txtStepText;
    this.txtSubmittedBy = txtSubmittedBy;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGmMarkChallengeBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with parent null and attachToParent false, giving a detached root that the caller
    // must place itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGmMarkChallengeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is never attached by inflate itself; parent only shapes its layout params and the
    // addView below does the attaching, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_gm_mark_challenge, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGmMarkChallengeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnContinue;
      Button btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.controls;
      LinearLayout controls = ViewBindings.findChildViewById(rootView, id);
      if (controls == null) {
        break missingId;
      }

      id = R.id.etPoints;
      EditText etPoints = ViewBindings.findChildViewById(rootView, id);
      if (etPoints == null) {
        break missingId;
      }

      id = R.id.flChallengeMediaContainer;
      // If the view with this id is of some class other than FrameLayout, the implied cast throws
      // ClassCastException instead of breaking out.
      FrameLayout flChallengeMediaContainer = ViewBindings.findChildViewById(rootView, id);
      if (flChallengeMediaContainer == null) {
        break missingId;
      }

      // Taken from the root with no search, so it cannot fail the missing-id check; a root of
      // another type fails here with ClassCastException.
      RelativeLayout rlBackground = (RelativeLayout) rootView;

      id = R.id.splitter_hairline;
      LinearLayout splitterHairline = ViewBindings.findChildViewById(rootView, id);
      if (splitterHairline == null) {
        break missingId;
      }

      id = R.id.txtChallengeText;
      TextView txtChallengeText = ViewBindings.findChildViewById(rootView, id);
      if (txtChallengeText == null) {
        break missingId;
      }

      id = R.id.txtStepText;
      TextView txtStepText = ViewBindings.findChildViewById(rootView, id);
      if (txtStepText == null) {
        break missingId;
      }

      id = R.id.txtSubmittedBy;
      TextView txtSubmittedBy = ViewBindings.findChildViewById(rootView, id);
      if (txtSubmittedBy == null) {
        break missingId;
      }

      // rootView is cast again for the root field, so getRoot and rlBackground refer to one
      // object.
      return new ActivityGmMarkChallengeBinding((RelativeLayout) rootView, btnCancel, btnContinue,
          controls, etPoints, flChallengeMediaContainer, rlBackground, splitterHairline,
          txtChallengeText, txtStepText, txtSubmittedBy);
    }
    // Reached only through a break; getResourceName turns the last assigned id into its full
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
