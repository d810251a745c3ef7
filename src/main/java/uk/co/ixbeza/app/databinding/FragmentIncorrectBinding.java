/*
 * Holds typed references to the views of the fragment_incorrect layout, so callers can reach them
 * without doing their own id lookups. Either inflate overload builds the view tree and hands its
 * root to bind. Bind resolves each required id under that root in a fixed order and passes the
 * found views to the private constructor. The first id that resolves to no view aborts binding
 * with a NullPointerException naming that id, so a returned binding has every field set. The root
 * itself is kept twice, as rootView and as incorrectFragmentParent.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

/**
 * Every field is final and set once by the private constructor, which only bind calls, so a
 * binding never changes after it is built.
 */
public final class FragmentIncorrectBinding implements ViewBinding {
  /**
   * This is the same view bind received, returned by getRoot. Bind casts it to RelativeLayout, so
   * a root of any other type fails with ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout IncorrectFinal;

  @NonNull
  public final TextView answersLabel;

  @NonNull
  public final TextView answersSubtitle;

  @NonNull
  public final TextView attemptsRemaining;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final LinearLayout controls;

  /**
   * This is the same object as rootView, because bind takes it from the root itself rather than
   * from an id lookup.
   */
  @NonNull
  public final RelativeLayout incorrectFragmentParent;

  @NonNull
  public final ScrollView incorrectNotFinal;

  @NonNull
  public final LinearLayout llAnswerContainer;

  @NonNull
  public final LinearLayout llCorrectAnswerArea;

  @NonNull
  public final LinearLayout llCorrectNotFinalAnswerArea;

  @NonNull
  public final LinearLayout llFeedbackStar;

  @NonNull
  public final LinearLayout llImageAnswers;

  @NonNull
  public final LinearLayout llLiveAnswer;

  @NonNull
  public final LinearLayout llRemainingAttempts;

  /**
   * This view is looked up under R.id.points_star.
   */
  @NonNull
  public final LinearLayout pointsStar;

  @NonNull
  public final TextView quesitonFeedbackTitle;

  @NonNull
  public final TextView questionAtemptsTeamHas;

  @NonNull
  public final TextView questionFeedbackHasWon;

  @NonNull
  public final ScrollView scrollView2;

  @NonNull
  public final RelativeLayout separator;

  /**
   * This view is looked up under R.id.splitter_hairline.
   */
  @NonNull
  public final LinearLayout splitterHairline;

  @NonNull
  public final LinearLayout timerControls;

  @NonNull
  public final TextView txtPoints;

  @NonNull
  public final TextView txtPointsValue;

  @NonNull
  public final TextView txtQuestionFinalIncorrectFeedback;

  @NonNull
  public final TextView txtQuestionIncorrectFeedback;

  @NonNull
  public final TextView txtQuestionTimer;

  @NonNull
  public final TextView txtRemainingAttempts;

  /**
   * This view is looked up under R.id.uh_oh.
   */
  @NonNull
  public final TextView uhOh;

  /**
   * The constructor only stores the references and does no lookups or null checks of its own. It
   * relies on bind having found every view first.
   */
  private FragmentIncorrectBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout IncorrectFinal, @NonNull TextView answersLabel,
      @NonNull TextView answersSubtitle, @NonNull TextView attemptsRemaining,
      @NonNull Button btnCancel, @NonNull Button btnConfirm, @NonNull LinearLayout controls,
      @NonNull RelativeLayout incorrectFragmentParent, @NonNull ScrollView incorrectNotFinal,
      @NonNull LinearLayout llAnswerContainer, @NonNull LinearLayout llCorrectAnswerArea,
      @NonNull LinearLayout llCorrectNotFinalAnswerArea, @NonNull LinearLayout llFeedbackStar,
      @NonNull LinearLayout llImageAnswers, @NonNull LinearLayout llLiveAnswer,
      @NonNull LinearLayout llRemainingAttempts, @NonNull LinearLayout pointsStar,
      @NonNull TextView quesitonFeedbackTitle, @NonNull TextView questionAtemptsTeamHas,
      @NonNull TextView questionFeedbackHasWon, @NonNull ScrollView scrollView2,
      @NonNull RelativeLayout separator, @NonNull LinearLayout splitterHairline,
      @NonNull LinearLayout timerControls, @NonNull TextView txtPoints,
      @NonNull TextView txtPointsValue, @NonNull TextView txtQuestionFinalIncorrectFeedback,
      @NonNull TextView txtQuestionIncorrectFeedback, @NonNull TextView txtQuestionTimer,
      @NonNull TextView txtRemainingAttempts, @NonNull TextView uhOh) {
    this.rootView = rootView;
    this.IncorrectFinal = IncorrectFinal;
    this.answersLabel = answersLabel;
    this.answersSubtitle = answersSubtitle;
    this.attemptsRemaining = attemptsRemaining;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.controls = controls;
    this.incorrectFragmentParent = incorrectFragmentParent;
    this.incorrectNotFinal = incorrectNotFinal;
    this.llAnswerContainer = llAnswerContainer;
    this.llCorrectAnswerArea = llCorrectAnswerArea;
    this.llCorrectNotFinalAnswerArea = llCorrectNotFinalAnswerArea;
    this.llFeedbackStar = llFeedbackStar;
    this.llImageAnswers = llImageAnswers;
    this.llLiveAnswer = llLiveAnswer;
    this.llRemainingAttempts = llRemainingAttempts;
    this.pointsStar = pointsStar;
    this.quesitonFeedbackTitle = quesitonFeedbackTitle;
    this.questionAtemptsTeamHas = questionAtemptsTeamHas;
    this.questionFeedbackHasWon = questionFeedbackHasWon;
    this.scrollView2 = scrollView2;
    this.separator = separator;
    this.splitterHairline = splitterHairline;
    this.timerControls = timerControls;
    this.txtPoints = txtPoints;
    this.txtPointsValue = txtPointsValue;
    this.txtQuestionFinalIncorrectFeedback = txtQuestionFinalIncorrectFeedback;
    this.txtQuestionIncorrectFeedback = txtQuestionIncorrectFeedback;
    this.txtQuestionTimer = txtQuestionTimer;
    this.txtRemainingAttempts = txtRemainingAttempts;
    this.uhOh = uhOh;
  }

  /**
   * Returns the root that bind received, narrowed to RelativeLayout.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent and no attaching. The new root gets no layout params from a parent and
   * stays detached until the caller adds it somewhere.
   */
  @NonNull
  public static FragmentIncorrectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentIncorrectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. A given parent only supplies layout params, and attaching
    // is done separately, so the inflated view is the layout's own root and not parent.
    View root = inflater.inflate(R.layout.fragment_incorrect, parent, false);
    // Precondition: parent must be non-null when attachToParent is true, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attaching, so a missing view throws only after the root has already
    // been added to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentIncorrectBinding bind(@NonNull View rootView) {
    // id always holds the id of the lookup in progress, so after a break it names the view that
    // was not found.
    int id;
    // Each failed lookup breaks out of this labelled block to the error path after it. A
    // successful pass never reaches that path, because the block ends in a return.
    missingId: {
      // For example, if IncorrectFinal is found but answersLabel is not, id is left at
      // R.id.answersLabel and the exception names that id. The views after it are never searched.
      id = R.id.IncorrectFinal;
      LinearLayout IncorrectFinal = ViewBindings.findChildViewById(rootView, id);
      if (IncorrectFinal == null) {
        break missingId;
      }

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

      id = R.id.attemptsRemaining;
      TextView attemptsRemaining = ViewBindings.findChildViewById(rootView, id);
      if (attemptsRemaining == null) {
        break missingId;
      }

      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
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

      // The root is not looked up by id but cast directly. This cast comes before the remaining
      // lookups, so a root that is not a RelativeLayout fails here with ClassCastException even if
      // every later view exists.
      RelativeLayout incorrectFragmentParent = (RelativeLayout) rootView;

      id = R.id.incorrectNotFinal;
      ScrollView incorrectNotFinal = ViewBindings.findChildViewById(rootView, id);
      if (incorrectNotFinal == null) {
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

      id = R.id.llCorrectNotFinalAnswerArea;
      LinearLayout llCorrectNotFinalAnswerArea = ViewBindings.findChildViewById(rootView, id);
      if (llCorrectNotFinalAnswerArea == null) {
        break missingId;
      }

      id = R.id.llFeedbackStar;
      LinearLayout llFeedbackStar = ViewBindings.findChildViewById(rootView, id);
      if (llFeedbackStar == null) {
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

      // The layout id is points_star while the field is pointsStar. A missing-view message shows
      // the resource name, not the field name.
      id = R.id.points_star;
      LinearLayout pointsStar = ViewBindings.findChildViewById(rootView, id);
      if (pointsStar == null) {
        break missingId;
      }

      id = R.id.quesitonFeedbackTitle;
      TextView quesitonFeedbackTitle = ViewBindings.findChildViewById(rootView, id);
      if (quesitonFeedbackTitle == null) {
        break missingId;
      }

      id = R.id.questionAtemptsTeamHas;
      TextView questionAtemptsTeamHas = ViewBindings.findChildViewById(rootView, id);
      if (questionAtemptsTeamHas == null) {
        break missingId;
      }

      id = R.id.questionFeedbackHasWon;
      TextView questionFeedbackHasWon = ViewBindings.findChildViewById(rootView, id);
      if (questionFeedbackHasWon == null) {
        break missingId;
      }

      id = R.id.scrollView2;
      ScrollView scrollView2 = ViewBindings.findChildViewById(rootView, id);
      if (scrollView2 == null) {
        break missingId;
      }

      id = R.id.separator;
      RelativeLayout separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.splitter_hairline;
      LinearLayout splitterHairline = ViewBindings.findChildViewById(rootView, id);
      if (splitterHairline == null) {
        break missingId;
      }

      id = R.id.timerControls;
      LinearLayout timerControls = ViewBindings.findChildViewById(rootView, id);
      if (timerControls == null) {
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

      id = R.id.txtQuestionFinalIncorrectFeedback;
      TextView txtQuestionFinalIncorrectFeedback = ViewBindings.findChildViewById(rootView, id);
      if (txtQuestionFinalIncorrectFeedback == null) {
        break missingId;
      }

      id = R.id.txtQuestionIncorrectFeedback;
      TextView txtQuestionIncorrectFeedback = ViewBindings.findChildViewById(rootView, id);
      if (txtQuestionIncorrectFeedback == null) {
        break missingId;
      }

      id = R.id.txtQuestionTimer;
      TextView txtQuestionTimer = ViewBindings.findChildViewById(rootView, id);
      if (txtQuestionTimer == null) {
        break missingId;
      }

      id = R.id.txtRemainingAttempts;
      TextView txtRemainingAttempts = ViewBindings.findChildViewById(rootView, id);
      if (txtRemainingAttempts == null) {
        break missingId;
      }

      id = R.id.uh_oh;
      TextView uhOh = ViewBindings.findChildViewById(rootView, id);
      if (uhOh == null) {
        break missingId;
      }

      // This line is reached only when every lookup succeeded. rootView is passed both as the root
      // and, through incorrectFragmentParent, as a public field.
      return new FragmentIncorrectBinding((RelativeLayout) rootView, IncorrectFinal, answersLabel,
          answersSubtitle, attemptsRemaining, btnCancel, btnConfirm, controls, incorrectFragmentParent,
          incorrectNotFinal, llAnswerContainer, llCorrectAnswerArea, llCorrectNotFinalAnswerArea,
          llFeedbackStar, llImageAnswers, llLiveAnswer, llRemainingAttempts, pointsStar,
          quesitonFeedbackTitle, questionAtemptsTeamHas, questionFeedbackHasWon, scrollView2,
          separator, splitterHairline, timerControls, txtPoints, txtPointsValue,
          txtQuestionFinalIncorrectFeedback, txtQuestionIncorrectFeedback, txtQuestionTimer,
          txtRemainingAttempts, uhOh);
    }
    // getResourceName turns the numeric id left in id into its full package:type/entry name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout that lacks any view this binding requires ends in this exception, so a partly
    // filled binding is never returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
