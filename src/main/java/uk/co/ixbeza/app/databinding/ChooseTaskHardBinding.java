/*
 * Binds the choose_task_hard layout the same way the easy and medium bindings bind theirs: a
 * linear root with text views for category, points and question plus an image view. Either inflate
 * method creates the tree and forwards its root to bind, or bind wraps an existing tree. All four
 * children must be found by id; the first one that is absent aborts with a NullPointerException
 * naming it.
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

public final class ChooseTaskHardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView txtCategory;

  /**
   * Typed as an ImageView even though the name suggests text, and bind looks it up as one.
   */
  @NonNull
  public final ImageView txtDifficultyLabel;

  @NonNull
  public final TextView txtPoints;

  @NonNull
  public final TextView txtQuestionFor;

  private ChooseTaskHardBinding(@NonNull LinearLayout rootView, @NonNull TextView txtCategory,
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
  public static ChooseTaskHardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChooseTaskHardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate is told not to attach so it returns this layout's root rather than parent. Attaching
    // is then done by addView, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.choose_task_hard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChooseTaskHardBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the resource id that was not found.
    int id;
    missingId: {
      id = R.id.txtCategory;
      // The lookups exclude the root and go in this order. With txtCategory and txtPoints both
      // missing, only txtCategory is reported.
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

      // A root that is not a LinearLayout fails this cast with ClassCastException.
      return new ChooseTaskHardBinding((LinearLayout) rootView, txtCategory, txtDifficultyLabel,
          txtPoints, txtQuestionFor);
    }
    // At this point id is the one lookup that returned null, and its resource name is turned into
    // a package:id/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
