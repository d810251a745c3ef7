/*
 * Gives typed access to the choose_task_easy layout: a linear root holding three text views and
 * one image view. Inflating hands the new root to bind, which also accepts a tree inflated
 * elsewhere from this layout. bind finds the four children by id and returns a binding only when
 * all are present; otherwise it throws, naming the first missing one.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class ChooseTaskEasyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView txtCategory;

  /**
   * Despite its name, this field is an ImageView, matching the lookup in bind.
   */
  @NonNull
  public final ImageView txtDifficultyLabel;

  @NonNull
  public final TextView txtPoints;

  @NonNull
  public final TextView txtQuestionFor;

  private ChooseTaskEasyBinding(@NonNull LinearLayout rootView, @NonNull TextView txtCategory,
      @NonNull ImageView txtDifficultyLabel, @NonNull TextView txtPoints,
      @NonNull TextView txtQuestionFor) {
    this.rootView = rootView;
    this.txtCategory = txtCategory;
    this.txtDifficultyLabel = txtDifficultyLabel;
    this.txtPoints = txtPoints;
    this.txtQuestionFor = txtQuestionFor;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChooseTaskEasyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChooseTaskEasyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout root, and parent only shapes its layout
    // params. A null parent with attachToParent true makes addView throw.
    View root = inflater.inflate(R.layout.choose_task_easy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChooseTaskEasyBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the resource id that was not found.
    int id;
    missingId: {
      id = R.id.txtCategory;
      // The search covers the views below rootView but not the root itself, in field order. If
      // txtPoints and txtQuestionFor are both missing, the message names txtPoints.
      TextView txtCategory = ViewBindings.findChildViewById(rootView, id);
      if (txtCategory == null) {
        break missingId;
      }

      id = R.id.txtDifficultyLabel;
      ImageView txtDifficultyLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtDifficultyLabel == null) {
        break missingId;
      }

      id = R.id.txtPoints;
      TextView txtPoints = ViewBindings.findChildViewById(rootView, id);
      if (txtPoints == null) {
        break missingId;
      }

      id = R.id.txtQuestionFor;
      TextView txtQuestionFor = ViewBindings.findChildViewById(rootView, id);
      if (txtQuestionFor == null) {
        break missingId;
      }

      // Casting throws ClassCastException when the root is not a LinearLayout.
      return new ChooseTaskEasyBinding((LinearLayout) rootView, txtCategory, txtDifficultyLabel,
          txtPoints, txtQuestionFor);
    }
    // The message carries the package-qualified resource name, for example one ending in
    // id/txtCategory.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
