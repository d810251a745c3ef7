/*
 * Wraps the answer_multiple_choice_container layout, whose root is itself a RadioGroup, with no
 * children looked up. rootView and mcRadioGroup end up as the same object, so callers can use
 * either.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import uk.co.ixbeza.app.R;

public final class AnswerMultipleChoiceContainerBinding implements ViewBinding {
  @NonNull
  private final RadioGroup rootView;

  @NonNull
  public final RadioGroup mcRadioGroup;

  private AnswerMultipleChoiceContainerBinding(@NonNull RadioGroup rootView,
      @NonNull RadioGroup mcRadioGroup) {
    this.rootView = rootView;
    this.mcRadioGroup = mcRadioGroup;
  }

  @Override
  @NonNull
  public RadioGroup getRoot() {
    return rootView;
  }

  @NonNull
  public static AnswerMultipleChoiceContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AnswerMultipleChoiceContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is off here so the returned view is the RadioGroup rather than parent. With
    // attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.answer_multiple_choice_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AnswerMultipleChoiceContainerBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // There is no child search: the root is cast directly, and this throws ClassCastException if
    // the view passed in is not a RadioGroup.
    RadioGroup mcRadioGroup = (RadioGroup) rootView;

    return new AnswerMultipleChoiceContainerBinding((RadioGroup) rootView, mcRadioGroup);
  }
}
