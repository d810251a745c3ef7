/*
 * Gives typed access to the views of the fragment_correct layout: text views, linear layouts, a
 * button and a RelativeLayout separator under a RelativeLayout root. The inflate methods build the
 * tree and hand its root to bind, which searches for seventeen required children in a fixed order.
 * bind also stores the root as correctFragmentParent and passes everything to the private
 * constructor. The first child that cannot be found stops the work with a NullPointerException
 * carrying its resource name, so a returned binding holds a view in every field.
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

public final class FragmentCorrectBinding implements ViewBinding {
  /**
   * The bound root, returned by getRoot and also stored in correctFragmentParent.
   */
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

  /**
   * Holds the root view, not a searched child: bind assigns it by casting rootView, so it skips
   * the missing-ID check.
   */
  @NonNull
  public final RelativeLayout correctFragmentParent;

  @NonNull
  public final LinearLayout llAnswerContainer;

  @NonNull
  public final LinearLayout llCorrectAnswerArea;

  @NonNull
  public final LinearLayout llImageAnswers;

  @NonNull
  public final LinearLayout llLiveAnswer;

  @NonNull
  public final LinearLayout llRemainingAttempts;

  @NonNull
  public final TextView questionFeedbackTeamHasWon;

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
   * The nineteen parameters are positional and many share a type, so the argument list in bind
   * must follow this order exactly; a swap between two TextViews would compile and silently bind
   * the wrong view.
   */
  private FragmentCorrectBinding(@NonNull RelativeLayout rootView, @NonNull TextView answersLabel,
      @NonNull TextView answersSubtitle, @NonNull Button btnConfirm, @NonNull LinearLayout controls,
      @NonNull RelativeLayout correctFragmentParent, @NonNull LinearLayout llAnswerContainer,
      @NonNull LinearLayout llCorrectAnswerArea, @NonNull LinearLayout llImageAnswers,
      @NonNull LinearLayout llLiveAnswer, @NonNull LinearLayout llRemainingAttempts,
      @NonNull TextView questionFeedbackTeamHasWon, @NonNull RelativeLayout separator,
      @NonNull LinearLayout timerControls, @NonNull TextView titleCongratulations,
      @NonNull TextView txtPoints, @NonNull TextView txtPointsValue,
      @NonNull TextView txtQuestionCorrectFeedback, @NonNull TextView txtQuestionTimer) {
    this.rootView = rootView;
    this.answersLabel = answersLabel;
    this.answersSubtitle = answersSubtitle;
    this.btnConfirm = btnConfirm;
    this.controls = controls;
    this.correctFragmentParent = correctFragmentParent;
    this.llAnswerContainer = llAnswerContainer;
    this.llCorrectAnswerArea = llCorrectAnswerArea;
    this.llImageAnswers = llImageAnswers;
    this.llLiveAnswer = llLiveAnswer;
    this.llRemainingAttempts = llRemainingAttempts;
    this.questionFeedbackTeamHasWon = questionFeedbackTeamHasWon;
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
  public static FragmentCorrectBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout_ attributes are ignored and nothing is attached; the
    // caller places getRoot into a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCorrectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, because LayoutInflater would then return the parent instead of
    // this layout's root, which bind needs; parent, when non-null, still shapes the root's layout
    // params.
    View root = inflater.inflate(R.layout.fragment_correct, parent, false);
    // A true flag with a null parent fails here, since addView is called on parent directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCorrectBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Every failed check breaks to the code after this block with id set to the failing lookup;
    // the return inside is reached only when all seventeen children were found.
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

      // Taken from the root by a cast rather than a search; a root that is not a RelativeLayout
      // throws ClassCastException here, before later children are checked.
      RelativeLayout correctFragmentParent = (RelativeLayout) rootView;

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

      id = R.id.llRemainingAttempts;
      LinearLayout llRemainingAttempts = ViewBindings.findChildViewById(rootView, id);
      if (llRemainingAttempts == null) {
        break missingId;
      }

      id = R.id.questionFeedbackTeamHasWon;
      TextView questionFeedbackTeamHasWon = ViewBindings.findChildViewById(rootView, id);
      if (questionFeedbackTeamHasWon == null) {
        break missingId;
      }

      // Each lookup's result is cast to the declared type, so a view with the right ID but another
      // class throws ClassCastException rather than breaking to the missing-ID message.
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

      return new FragmentCorrectBinding((RelativeLayout) rootView, answersLabel, answersSubtitle,
          btnConfirm, controls, correctFragmentParent, llAnswerContainer, llCorrectAnswerArea,
          llImageAnswers, llLiveAnswer, llRemainingAttempts, questionFeedbackTeamHasWon, separator,
          timerControls, titleCongratulations, txtPoints, txtPointsValue, txtQuestionCorrectFeedback,
          txtQuestionTimer);
    }
    // For example, if every view up to llLiveAnswer is present but llRemainingAttempts is not, id
    // is R.id.llRemainingAttempts, and getResourceName turns it into its package:type/entry name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning a partial binding keeps each @NonNull field backed by a real
    // view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
