/*
 * Binds the eight child views of the feedback layout, under a RelativeLayout root, to final
 * fields. Both inflate methods inflate the layout detached and then call bind, which looks the
 * views up in a fixed order and either builds the binding from all of them or throws on the first
 * one absent.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class FragmentFeedbackBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnContinue;

  @NonNull
  public final LinearLayout controls;

  @NonNull
  public final EditText etFeedback;

  @NonNull
  public final RadioGroup feedbackOptions;

  @NonNull
  public final FrameLayout flFeedbackMediaContainer;

  /**
   * Typed as plain View, so any view class under this id is accepted; its resource id is
   * R.id.splitter_hairline, not the field's spelling.
   */
  @NonNull
  public final View splitterHairline;

  @NonNull
  public final TextView txtFeedbackText;

  /**
   * Private, and it stores references that bind has already checked, so no binding exists with a
   * missing view.
   */
  private FragmentFeedbackBinding(@NonNull RelativeLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnContinue, @NonNull LinearLayout controls, @NonNull EditText etFeedback,
      @NonNull RadioGroup feedbackOptions, @NonNull FrameLayout flFeedbackMediaContainer,
      @NonNull View splitterHairline, @NonNull TextView txtFeedbackText) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnContinue = btnContinue;
    this.controls = controls;
    this.etFeedback = etFeedback;
    this.feedbackOptions = feedbackOptions;
    this.flFeedbackMediaContainer = flFeedbackMediaContainer;
    this.splitterHairline = splitterHairline;
    this.txtFeedbackText = txtFeedbackText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the call return the layout root and not parent, which bind needs. When
    // attachToParent is true, parent must be non-null for the addView call.
    View root = inflater.inflate(R.layout.fragment_feedback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFeedbackBinding bind(@NonNull View rootView) {
    int id;
    // On the first null, the break leaves id holding that view's id for the message. For example,
    // if etFeedback is absent, feedbackOptions and the later views are not searched and the
    // message names etFeedback.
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

      id = R.id.etFeedback;
      EditText etFeedback = ViewBindings.findChildViewById(rootView, id);
      if (etFeedback == null) {
        break missingId;
      }

      id = R.id.feedbackOptions;
      RadioGroup feedbackOptions = ViewBindings.findChildViewById(rootView, id);
      if (feedbackOptions == null) {
        break missingId;
      }

      id = R.id.flFeedbackMediaContainer;
      FrameLayout flFeedbackMediaContainer = ViewBindings.findChildViewById(rootView, id);
      if (flFeedbackMediaContainer == null) {
        break missingId;
      }

      id = R.id.splitter_hairline;
      View splitterHairline = ViewBindings.findChildViewById(rootView, id);
      if (splitterHairline == null) {
        break missingId;
      }

      id = R.id.txtFeedbackText;
      TextView txtFeedbackText = ViewBindings.findChildViewById(rootView, id);
      if (txtFeedbackText == null) {
        break missingId;
      }

      // The cast requires the root to be a RelativeLayout, matching the return type of getRoot; a
      // different root throws ClassCastException.
      return new FragmentFeedbackBinding((RelativeLayout) rootView, btnCancel, btnContinue,
          controls, etFeedback, feedbackOptions, flFeedbackMediaContainer, splitterHairline,
          txtFeedbackText);
    }
    // Gives a message such as "Missing required view with ID:
    // uk.co.ixbeza.app:id/btnCancel".
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here means the binding never hands out a null field; the caller sees the error as
    // soon as bind runs.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
