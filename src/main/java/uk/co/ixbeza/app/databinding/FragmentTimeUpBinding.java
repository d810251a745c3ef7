/*
 * Inflates the time-up fragment layout and gathers eight of its child views into final, typed
 * fields next to its RelativeLayout root. Control runs from either inflate overload into bind, and
 * bind is the only caller of the private constructor. bind either returns an instance with every
 * field set or throws before any instance exists, so a caller never sees a partly filled binding.
 * Instances hold no other state and are not changed after construction.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

/**
 * All fields are final and assigned once, so an instance keeps pointing at the same views for as
 * long as it lives.
 */
@SuppressWarnings("Validation")
public final class FragmentTimeUpBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it as a RelativeLayout rather than a
   * plain View.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView answerTimeout;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final LinearLayout controls;

  @NonNull
  public final TextView correctAnswer;

  @NonNull
  public final TextView timeUpFeedbackTeamHasWon;

  @NonNull
  public final TextView timeUpFeedbackTitle;

  @NonNull
  public final TextView timeUpTxtPoints;

  @NonNull
  public final TextView txtPointsValue;

  /**
   * Reached only from bind, after every lookup has returned a view, so each argument is non-null.
   */
  private FragmentTimeUpBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView answerTimeout, @NonNull Button btnConfirm,
      @NonNull LinearLayout controls, @NonNull TextView correctAnswer,
      @NonNull TextView timeUpFeedbackTeamHasWon, @NonNull TextView timeUpFeedbackTitle,
      @NonNull TextView timeUpTxtPoints, @NonNull TextView txtPointsValue) {
    this.rootView = rootView;
    this.answerTimeout = answerTimeout;
    this.btnConfirm = btnConfirm;
    this.controls = controls;
    this.correctAnswer = correctAnswer;
    this.timeUpFeedbackTeamHasWon = timeUpFeedbackTeamHasWon;
    this.timeUpFeedbackTitle = timeUpFeedbackTitle;
    this.timeUpTxtPoints = timeUpTxtPoints;
    this.txtPointsValue = txtPointsValue;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTimeUpBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the layout's root gets no layout parameters from a container and
    // is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTimeUpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes the parent so the root's layout parameters are resolved against it, but always passes
    // false for attaching. With true, inflate would return the parent, and bind would then look
    // for the views under the wrong root.
    View root = inflater.inflate(R.layout.fragment_time_up, parent, false);
    // When attachToParent is true, parent must be non-null, because the view is added to it
    // directly here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTimeUpBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be named in the exception.
    int id;
    // Each step stores its id before searching, and the first null result breaks out of this block
    // past the return. The id still held then names the absent view: if btnConfirm is missing, id
    // is R.id.btnConfirm and the six lookups after it never run.
    missingId: {
      id = R.id.answerTimeout;
      // ViewBindings.findChildViewById searches the children of rootView rather than rootView
      // itself.
      TextView answerTimeout = ViewBindings.findChildViewById(rootView, id);
      if (answerTimeout == null) {
        break missingId;
      }

      id = R.id.btnConfirm;
      Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.controls;
      LinearLayout controls = ViewBindings.findChildViewById(rootView, id);
      if (controls == null) {
        break missingId;
      }

      id = R.id.correctAnswer;
      TextView correctAnswer = ViewBindings.findChildViewById(rootView, id);
      if (correctAnswer == null) {
        break missingId;
      }

      id = R.id.timeUpFeedbackTeamHasWon;
      TextView timeUpFeedbackTeamHasWon = ViewBindings.findChildViewById(rootView, id);
      if (timeUpFeedbackTeamHasWon == null) {
        break missingId;
      }

      id = R.id.timeUpFeedbackTitle;
      TextView timeUpFeedbackTitle = ViewBindings.findChildViewById(rootView, id);
      if (timeUpFeedbackTitle == null) {
        break missingId;
      }

      id = R.id.timeUpTxtPoints;
      TextView timeUpTxtPoints = ViewBindings.findChildViewById(rootView, id);
      if (timeUpTxtPoints == null) {
        break missingId;
      }

      id = R.id.txtPointsValue;
      TextView txtPointsValue = ViewBindings.findChildViewById(rootView, id);
      if (txtPointsValue == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout; any other root type throws
      // ClassCastException here instead of the missing-view error.
      return new FragmentTimeUpBinding((RelativeLayout) rootView, answerTimeout, btnConfirm,
          controls, correctAnswer, timeUpFeedbackTeamHasWon, timeUpFeedbackTitle, timeUpTxtPoints,
          txtPointsValue);
    }
    // Runs only after a break; getResourceName turns the numeric id into its package:type/name
    // form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
