/*
 * Inflates or wraps the fragment_ar_presentation layout and holds typed references to nine of its
 * views, so callers reach them as fields instead of repeated lookups. Both inflate methods end in
 * bind. bind looks up each required child by id, stops at the first one absent and throws.
 * Otherwise it passes every view to the private constructor. The root must be a RelativeLayout: it
 * is kept as rootView, returned by getRoot, and also exposed as rlBackground.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class FragmentArPresentationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnContinue;

  @NonNull
  public final LinearLayout controls;

  @NonNull
  public final FrameLayout flMediaContainer;

  @NonNull
  public final ImageView launchScanner;

  /**
   * Not looked up by id: bind casts the root itself into this field, so it is the same object that
   * getRoot returns.
   */
  @NonNull
  public final RelativeLayout rlBackground;

  @NonNull
  public final LinearLayout splitterHairline;

  @NonNull
  public final TextView txtIRUnlockMessage;

  @NonNull
  public final TextView txtTaskGroupText;

  /**
   * Private, so bind is the only way to get an instance, and each argument has already passed
   * bind's null checks.
   */
  private FragmentArPresentationBinding(@NonNull RelativeLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnContinue, @NonNull LinearLayout controls,
      @NonNull FrameLayout flMediaContainer, @NonNull ImageView launchScanner,
      @NonNull RelativeLayout rlBackground, @NonNull LinearLayout splitterHairline,
      @NonNull TextView txtIRUnlockMessage, @NonNull TextView txtTaskGroupText) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnContinue = btnContinue;
    this.controls = controls;
    this.flMediaContainer = flMediaContainer;
    this.launchScanner = launchScanner;
    this.rlBackground = rlBackground;
    this.splitterHairline = splitterHairline;
    this.txtIRUnlockMessage = txtIRUnlockMessage;
    this.txtTaskGroupText = txtTaskGroupText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentArPresentationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentArPresentationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attaching is
    // done separately below, which is why attachToRoot is false here.
    View root = inflater.inflate(R.layout.fragment_ar_presentation, parent, false);
    // A true attachToParent needs a non-null parent. The one-argument inflate passes null with
    // false, so it never reaches addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentArPresentationBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id first, so when a check breaks out of this block, id names the view
    // that was missing. Checks run in field order, and only the first absence is reported.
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

      id = R.id.flMediaContainer;
      FrameLayout flMediaContainer = ViewBindings.findChildViewById(rootView, id);
      if (flMediaContainer == null) {
        break missingId;
      }

      id = R.id.launch_scanner;
      ImageView launchScanner = ViewBindings.findChildViewById(rootView, id);
      if (launchScanner == null) {
        break missingId;
      }

      // If the root is not a RelativeLayout this cast throws ClassCastException, but only after
      // the five earlier lookups have passed.
      RelativeLayout rlBackground = (RelativeLayout) rootView;

      id = R.id.splitter_hairline;
      LinearLayout splitterHairline = ViewBindings.findChildViewById(rootView, id);
      if (splitterHairline == null) {
        break missingId;
      }

      id = R.id.txtIRUnlockMessage;
      TextView txtIRUnlockMessage = ViewBindings.findChildViewById(rootView, id);
      if (txtIRUnlockMessage == null) {
        break missingId;
      }

      id = R.id.txtTaskGroupText;
      TextView txtTaskGroupText = ViewBindings.findChildViewById(rootView, id);
      if (txtTaskGroupText == null) {
        break missingId;
      }

      return new FragmentArPresentationBinding((RelativeLayout) rootView, btnCancel, btnContinue,
          controls, flMediaContainer, launchScanner, rlBackground, splitterHairline,
          txtIRUnlockMessage, txtTaskGroupText);
    }
    // Turns the numeric id into its resource name, so a layout without launch_scanner fails with a
    // message naming launch_scanner rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
