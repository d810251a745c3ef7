/*
 * Wraps the fragment_question_timed_prompt layout, exposing its eleven required child views as
 * final fields alongside the RelativeLayout root. Inflating goes through bind, which finds each id
 * in turn and builds the object only when all are present; otherwise it reports the first missing
 * id by resource name. Ids such as btnCancel, controls, liveTaskTypeLabel and splitter_hairline
 * are also used by the question layout binding. Each lookup is limited to the given root, so views
 * in one layout are never bound from the other.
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
 * Every field is set once by the private constructor from the views bind found, so all are
 * non-null for the life of the object.
 */
public final class FragmentQuestionTimedPromptBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnOkay;

  @NonNull
  public final LinearLayout controls;

  @NonNull
  public final TextView liveTaskTypeLabel;

  @NonNull
  public final RelativeLayout liveTaskTypeView;

  @NonNull
  public final LinearLayout separator;

  @NonNull
  public final LinearLayout splitterHairline;

  @NonNull
  public final LinearLayout timerControls;

  @NonNull
  public final TextView txtQuestionTimer;

  @NonNull
  public final TextView txtSeconds;

  @NonNull
  public final TextView txtSecondsValue;

  /**
   * Takes the root plus eleven child views, in bind's lookup order, and stores them unchanged.
   */
  private FragmentQuestionTimedPromptBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnCancel, @NonNull Button btnOkay, @NonNull LinearLayout controls,
      @NonNull TextView liveTaskTypeLabel, @NonNull RelativeLayout liveTaskTypeView,
      @NonNull LinearLayout separator, @NonNull LinearLayout splitterHairline,
      @NonNull LinearLayout timerControls, @NonNull TextView txtQuestionTimer,
      @NonNull TextView txtSeconds, @NonNull TextView txtSecondsValue) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOkay = btnOkay;
    this.controls = controls;
    this.liveTaskTypeLabel = liveTaskTypeLabel;
    this.liveTaskTypeView = liveTaskTypeView;
    this.separator = separator;
    this.splitterHairline = splitterHairline;
    this.timerControls = timerControls;
    this.txtQuestionTimer = txtQuestionTimer;
    this.txtSeconds = txtSeconds;
    this.txtSecondsValue = txtSecondsValue;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQuestionTimedPromptBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout_ attributes produce no layout params, and the view is
    // returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentQuestionTimedPromptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced off so the inflater returns the layout root rather than the parent.
    // Attachment, when asked for, is done by hand below and needs a non-null parent; it happens
    // before bind, so the view stays attached even if bind throws.
    View root = inflater.inflate(R.layout.fragment_question_timed_prompt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQuestionTimedPromptBinding bind(@NonNull View rootView) {
    // The first missing view leaves the block with its id for the error below.
    int id;
    missingId: {
      // Ids are tried in the order listed. If btnCancel is present but btnOkay is not, the block
      // exits with id holding R.id.btnOkay, and the message names that id.
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnOkay;
      Button btnOkay = ViewBindings.findChildViewById(rootView, id);
      if (btnOkay == null) {
        break missingId;
      }

      id = R.id.controls;
      LinearLayout controls = ViewBindings.findChildViewById(rootView, id);
      if (controls == null) {
        break missingId;
      }

      id = R.id.liveTaskTypeLabel;
      TextView liveTaskTypeLabel = ViewBindings.findChildViewById(rootView, id);
      if (liveTaskTypeLabel == null) {
        break missingId;
      }

      id = R.id.liveTaskTypeView;
      RelativeLayout liveTaskTypeView = ViewBindings.findChildViewById(rootView, id);
      if (liveTaskTypeView == null) {
        break missingId;
      }

      id = R.id.separator;
      LinearLayout separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      // If this view is missing, the error shows the resource name splitter_hairline, while the
      // field uses the camel-case form.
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

      id = R.id.txtQuestionTimer;
      TextView txtQuestionTimer = ViewBindings.findChildViewById(rootView, id);
      if (txtQuestionTimer == null) {
        break missingId;
      }

      id = R.id.txtSeconds;
      TextView txtSeconds = ViewBindings.findChildViewById(rootView, id);
      if (txtSeconds == null) {
        break missingId;
      }

      id = R.id.txtSecondsValue;
      TextView txtSecondsValue = ViewBindings.findChildViewById(rootView, id);
      if (txtSecondsValue == null) {
        break missingId;
      }

      // Runs only after all eleven lookups found a view. The cast throws ClassCastException if the
      // layout root is not a RelativeLayout.
      return new FragmentQuestionTimedPromptBinding((RelativeLayout) rootView, btnCancel, btnOkay,
          controls, liveTaskTypeLabel, liveTaskTypeView, separator, splitterHairline, timerControls,
          txtQuestionTimer, txtSeconds, txtSecondsValue);
    }
    // getResourceName gives the package-qualified name of the failed id, which is appended to the
    // fixed message text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
