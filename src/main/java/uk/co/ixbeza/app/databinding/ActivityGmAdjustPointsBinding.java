/*
 * Gives typed, final references to the required views of the activity_gm_adjust_points layout, so
 * callers avoid repeated id lookups. Both inflate overloads hand the new tree to bind, which
 * resolves each required id once and either returns a fully populated binding or throws, so no
 * field is ever left null. rlBackground is not looked up but is the root view itself, which means
 * the layout root must be a RelativeLayout.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class ActivityGmAdjustPointsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ToggleButton btnAddToggle;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnContinue;

  @NonNull
  public final LinearLayout controls;

  @NonNull
  public final EditText etPoints;

  @NonNull
  public final RelativeLayout rlBackground;

  @NonNull
  public final LinearLayout splitterHairline;

  @NonNull
  public final TextView txtTeamName;

  private ActivityGmAdjustPointsBinding(@NonNull RelativeLayout rootView,
      @NonNull ToggleButton btnAddToggle, @NonNull Button btnCancel,
      @NonNull Button btnContinue, @NonNull LinearLayout controls, @NonNull EditText etPoints,
      @NonNull RelativeLayout rlBackground, @NonNull LinearLayout splitterHairline,
      @NonNull TextView txtTeamName) {
    this.rootView = rootView;
    this.btnAddToggle = btnAddToggle;
    this.btnCancel = btnCancel;
    this.btnContinue = btnContinue;
    this.controls = controls;
    this.etPoints = etPoints;
    this.rlBackground = rlBackground;
    this.splitterHairline = splitterHairline;
    this.txtTeamName = txtTeamName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGmAdjustPointsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent layout params and stays detached until the caller
    // attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGmAdjustPointsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false, so parent only supplies layout params; attaching is done by
    // hand below, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_gm_adjust_points, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGmAdjustPointsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btn_add_toggle;
      // The generic return type follows the variable, so a view with this id but another widget
      // class throws ClassCastException instead of taking the missing-id path.
      ToggleButton btnAddToggle = ViewBindings.findChildViewById(rootView, id);
      if (btnAddToggle == null) {
        break missingId;
      }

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

      // The cast throws ClassCastException when the root is not a RelativeLayout; it never breaks
      // to the missing-id exit because nothing is searched.
      RelativeLayout rlBackground = (RelativeLayout) rootView;

      id = R.id.splitter_hairline;
      LinearLayout splitterHairline = ViewBindings.findChildViewById(rootView, id);
      if (splitterHairline == null) {
        break missingId;
      }

      id = R.id.txtTeamName;
      TextView txtTeamName = ViewBindings.findChildViewById(rootView, id);
      if (txtTeamName == null) {
        break missingId;
      }

      // rootView is passed both as the binding root and as rlBackground, so getRoot and
      // rlBackground return the same object.
      return new ActivityGmAdjustPointsBinding((RelativeLayout) rootView, btnAddToggle, btnCancel,
          btnContinue, controls, etPoints, rlBackground, splitterHairline, txtTeamName);
    }
    // id still holds the failing resource id, so when several views are absent only the first in
    // check order is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
