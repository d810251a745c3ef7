/*
 * Inflates the points feedback layout and keeps typed, non-null references to its RelativeLayout
 * root and sixteen views: seven text views, six linear layouts, two relative layouts and one
 * button. Inflate either leaves the new root detached or adds it to the parent, then delegates to
 * bind. Bind resolves fifteen children by id in a fixed order and reuses the root itself as
 * pointsFeedbackParent. Any failed lookup stops binding with an exception that names the missing
 * id, so a returned instance never holds a null field. getRoot and pointsFeedbackParent give back
 * the same object.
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

public final class FragmentPointsFeedbackBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView answersLabel;

  @NonNull
  public final TextView answersSubtitle;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final LinearLayout controls;

  @NonNull
  public final LinearLayout llAnswerContainer;

  @NonNull
  public final LinearLayout llCorrectAnswerArea;

  @NonNull
  public final LinearLayout llImageAnswers;

  @NonNull
  public final LinearLayout llLiveAnswer;

  /**
   * This is the same object as rootView. Bind takes it from the root instead of looking it up, so
   * it can never be reported as missing.
   */
  @NonNull
  public final RelativeLayout pointsFeedbackParent;

  @NonNull
  public final RelativeLayout separator;

  @NonNull
  public final LinearLayout timerControls;

  @NonNull
  public final TextView titleCongratulations;

  @NonNull
  public final TextView txtPoints;

  @NonNull
  public final TextView txtPointsValue;

  @NonNull
  public final TextView txtQuestionCorrectFeedback;

  @NonNull
  public final TextView txtQuestionTimer;

  /**
   * Being private, the constructor is reached only through bind. Bind's null checks are what make
   * every argument non-null; the constructor itself only stores them.
   */
  private FragmentPointsFeedbackBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView answersLabel, @NonNull TextView answersSubtitle, @NonNull Button btnConfirm,
      @NonNull LinearLayout controls, @NonNull LinearLayout llAnswerContainer,
      @NonNull LinearLayout llCorrectAnswerArea, @NonNull LinearLayout llImageAnswers,
      @NonNull LinearLayout llLiveAnswer, @NonNull RelativeLayout pointsFeedbackParent,
      @NonNull RelativeLayout separator, @NonNull LinearLayout timerControls,
      @NonNull TextView titleCongratulations, @NonNull TextView txtPoints,
      @NonNull TextView txtPointsValue, @NonNull TextView txtQuestionCorrectFeedback,
      @NonNull TextView txtQuestionTimer) {
    this.rootView = rootView;
    this.answersLabel = answersLabel;
    this.answersSubtitle = answersSubtitle;
    this.btnConfirm = btnConfirm;
    this.controls = controls;
    this.llAnswerContainer = llAnswerContainer;
    this.llCorrectAnswerArea = llCorrectAnswerArea;
    this.llImageAnswers = llImageAnswers;
    this.llLiveAnswer = llLiveAnswer;
    this.pointsFeedbackParent = pointsFeedbackParent;
    this.separator = separator;
    this.timerControls = timerControls;
    this.titleCongratulations = titleCongratulations;
    this.txtPoints = txtPoints;
    this.txtPointsValue = txtPointsValue;
    this.txtQuestionCorrectFeedback = txtQuestionCorrectFeedback;
    this.txtQuestionTimer = txtQuestionTimer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPointsFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no container-specific layout parameters and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPointsFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the inflated root's layout parameters here; attaching happens through
    // addView, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_points_feedback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPointsFeedbackBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Setting id before each lookup keeps the failing id available after a break. For example, if
    // answersLabel and answersSubtitle are found but btnConfirm is not, id holds the btnConfirm id
    // and the remaining views are never searched.
    missingId: {
      id = R.id.answersLabel;
      TextView answersLabel = ViewBindings.findChildViewById(rootView, id);
      if (answersLabel == null) {
        break missingId;
      }

      id = R.id.answersSubtitle;
      TextView answersSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (answersSubtitle == null) {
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

      id = R.id.llAnswerContainer;
      LinearLayout llAnswerContainer = ViewBindings.findChildViewById(rootView, id);
      if (llAnswerContainer == null) {
        break missingId;
      }

      id = R.id.llCorrectAnswerArea;
      LinearLayout llCorrectAnswerArea = ViewBindings.findChildViewById(rootView, id);
      if (llCorrectAnswerArea == null) {
        break missingId;
      }

      id = R.id.llImageAnswers;
      LinearLayout llImageAnswers = ViewBindings.findChildViewById(rootView, id);
      if (llImageAnswers == null) {
        break missingId;
      }

      id = R.id.llLiveAnswer;
      LinearLayout llLiveAnswer = ViewBindings.findChildViewById(rootView, id);
      if (llLiveAnswer == null) {
        break missingId;
      }

      // No lookup is made for this view, so this step cannot break out of the block. If the root
      // is not a RelativeLayout, the cast throws ClassCastException before the later views are
      // searched.
      RelativeLayout pointsFeedbackParent = (RelativeLayout) rootView;

      id = R.id.separator;
      RelativeLayout separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.timerControls;
      LinearLayout timerControls = ViewBindings.findChildViewById(rootView, id);
      if (timerControls == null) {
        break missingId;
      }

      id = R.id.titleCongratulations;
      TextView titleCongratulations = ViewBindings.findChildViewById(rootView, id);
      if (titleCongratulations == null) {
        break missingId;
      }

      id = R.id.txtPoints;
      TextView txtPoints = ViewBindings.findChildViewById(rootView, id);
      if (txtPoints == null) {
        break missingId;
      }

      id = R.id.txtPointsValue;
      TextView txtPointsValue = ViewBindings.findChildViewById(rootView, id);
      if (txtPointsValue == null) {
        break missingId;
      }

      id = R.id.txtQuestionCorrectFeedback;
      TextView txtQuestionCorrectFeedback = ViewBindings.findChildViewById(rootView, id);
      if (txtQuestionCorrectFeedback == null) {
        break missingId;
      }

      id = R.id.txtQuestionTimer;
      TextView txtQuestionTimer = ViewBindings.findChildViewById(rootView, id);
      if (txtQuestionTimer == null) {
        break missingId;
      }

      // This cast matches the one used for pointsFeedbackParent, which is why both fields end up
      // pointing to one RelativeLayout.
      return new FragmentPointsFeedbackBinding((RelativeLayout) rootView, answersLabel,
          answersSubtitle, btnConfirm, controls, llAnswerContainer, llCorrectAnswerArea,
          llImageAnswers, llLiveAnswer, pointsFeedbackParent, separator, timerControls,
          titleCongratulations, txtPoints, txtPointsValue, txtQuestionCorrectFeedback,
          txtQuestionTimer);
    }
    // Reached only through a break, when id still holds the first view that was not found.
    // getResourceName turns it into a readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
