/*
 * Builds a binding for the activity_gm_adjust_time layout that holds a final, typed reference to
 * each required view, including its DatePicker, TimePicker and ScrollView. inflate always defers
 * to bind, and bind checks each id in a fixed order, returning a complete binding or throwing for
 * the first absent view. The root doubles as rlBackground, so the layout root has to be a
 * RelativeLayout for bind to succeed.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class ActivityGmAdjustTimeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnContinue;

  @NonNull
  public final LinearLayout controls;

  @NonNull
  public final DatePicker datePicker;

  @NonNull
  public final ScrollView gmAdjustTimeSv;

  @NonNull
  public final RelativeLayout rlBackground;

  @NonNull
  public final LinearLayout splitterHairline;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TimePicker timePicker;

  private ActivityGmAdjustTimeBinding(@NonNull RelativeLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnContinue, @NonNull LinearLayout controls, @NonNull DatePicker datePicker,
      @NonNull ScrollView gmAdjustTimeSv, @NonNull RelativeLayout rlBackground,
      @NonNull LinearLayout splitterHairline, @NonNull TextView textView,
      @NonNull TimePicker timePicker) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnContinue = btnContinue;
    this.controls = controls;
    this.datePicker = datePicker;
    this.gmAdjustTimeSv = gmAdjustTimeSv;
    this.rlBackground = rlBackground;
    this.splitterHairline = splitterHairline;
    this.textView = textView;
    this.timePicker = timePicker;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGmAdjustTimeBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a detached tree: with no parent, the root carries no parent-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGmAdjustTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the root's layout params be generated for that
    // parent while leaving attachment to the explicit addView, so attachToParent true requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_gm_adjust_time, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGmAdjustTimeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Views are looked up in this order, and that order decides which id the exception reports
      // when more than one is missing.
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

      id = R.id.datePicker;
      // The lookup is cast to the declared type, so a view at this id that is not a DatePicker
      // throws ClassCastException.
      DatePicker datePicker = ViewBindings.findChildViewById(rootView, id);
      if (datePicker == null) {
        break missingId;
      }

      id = R.id.gm_adjust_time_sv;
      ScrollView gmAdjustTimeSv = ViewBindings.findChildViewById(rootView, id);
      if (gmAdjustTimeSv == null) {
        break missingId;
      }

      // rlBackground reuses the root instead of searching for it; a root that is not a
      // RelativeLayout fails this cast rather than the missing-id check.
      RelativeLayout rlBackground = (RelativeLayout) rootView;

      id = R.id.splitter_hairline;
      LinearLayout splitterHairline = ViewBindings.findChildViewById(rootView, id);
      if (splitterHairline == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.timePicker;
      TimePicker timePicker = ViewBindings.findChildViewById(rootView, id);
      if (timePicker == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded; the root is cast again for the rootView
      // field, so it and rlBackground are the same object.
      return new ActivityGmAdjustTimeBinding((RelativeLayout) rootView, btnCancel, btnContinue,
          controls, datePicker, gmAdjustTimeSv, rlBackground, splitterHairline, textView,
          timePicker);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
