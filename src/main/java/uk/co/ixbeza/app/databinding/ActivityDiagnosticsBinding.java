/*
 * Maps the activity_diagnostics layout onto a binding of final view fields. inflate creates the
 * tree detached, adds it to the given parent if asked, and calls bind. bind resolves four children
 * by id in declaration order, stops at the first one absent, and otherwise builds the instance.
 * The root must be a LinearLayout, which is stored twice, as rootView and as diagnosticsActivity.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class ActivityDiagnosticsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnOkay;

  /**
   * This is the same object getRoot returns, assigned from the root by a cast rather than found by
   * id.
   */
  @NonNull
  public final LinearLayout diagnosticsActivity;

  @NonNull
  public final Button forcePush;

  @NonNull
  public final Button redrawGeofences;

  @NonNull
  public final ListView statsList;

  private ActivityDiagnosticsBinding(@NonNull LinearLayout rootView, @NonNull Button btnOkay,
      @NonNull LinearLayout diagnosticsActivity, @NonNull Button forcePush,
      @NonNull Button redrawGeofences, @NonNull ListView statsList) {
    this.rootView = rootView;
    this.btnOkay = btnOkay;
    this.diagnosticsActivity = diagnosticsActivity;
    this.forcePush = forcePush;
    this.redrawGeofences = redrawGeofences;
    this.statsList = statsList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDiagnosticsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDiagnosticsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_diagnostics, parent, false);
    if (attachToParent) {
      // This requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDiagnosticsBinding bind(@NonNull View rootView) {
    int id;
    // Example: if btnOkay and forcePush resolve but redrawGeofences does not, id is still
    // R.id.redrawGeofences when the block is left. statsList is never searched, and the exception
    // reports redrawGeofences.
    missingId: {
      id = R.id.btnOkay;
      Button btnOkay = ViewBindings.findChildViewById(rootView, id);
      if (btnOkay == null) {
        break missingId;
      }

      // The cast sits between lookups, so a root of another type throws ClassCastException here,
      // after btnOkay is found and before forcePush is searched.
      LinearLayout diagnosticsActivity = (LinearLayout) rootView;

      id = R.id.forcePush;
      Button forcePush = ViewBindings.findChildViewById(rootView, id);
      if (forcePush == null) {
        break missingId;
      }

      id = R.id.redrawGeofences;
      Button redrawGeofences = ViewBindings.findChildViewById(rootView, id);
      if (redrawGeofences == null) {
        break missingId;
      }

      id = R.id.statsList;
      ListView statsList = ViewBindings.findChildViewById(rootView, id);
      if (statsList == null) {
        break missingId;
      }

      return new ActivityDiagnosticsBinding((LinearLayout) rootView, btnOkay, diagnosticsActivity,
          forcePush, redrawGeofences, statsList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
