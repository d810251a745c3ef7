/*
 * Inflates the image answer item layout and binds its ImageView, plus the root ConstraintLayout,
 * which is exposed a second time as imageWrapper. inflate passes the inflated root to bind. bind
 * finds the ImageView by id, casts the root for both root fields, and calls the private
 * constructor. A missing ImageView makes bind throw a NullPointerException naming its id.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

@SuppressWarnings("Validation")
public final class ImageAnswerItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageAnswer;

  /**
   * Holds the same object as rootView, because bind assigns it from the root rather than from a
   * child lookup.
   */
  @NonNull
  public final ConstraintLayout imageWrapper;

  /**
   * bind passes the same ConstraintLayout for both rootView and imageWrapper.
   */
  private ImageAnswerItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageAnswer, @NonNull ConstraintLayout imageWrapper) {
    this.rootView = rootView;
    this.imageAnswer = imageAnswer;
    this.imageWrapper = imageWrapper;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageAnswerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageAnswerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so bind works on the item's own root even when a parent is
    // given.
    View root = inflater.inflate(R.layout.image_answer_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageAnswerItemBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be named in the exception.
    int id;
    // Only image_answer is searched for, so it is the only id the exception can ever name.
    missingId: {
      id = R.id.image_answer;
      ImageView imageAnswer = ViewBindings.findChildViewById(rootView, id);
      if (imageAnswer == null) {
        break missingId;
      }

      // No lookup is needed because the wrapper is the root itself, so this step cannot take the
      // missing-view path. A root that is not a ConstraintLayout throws ClassCastException here.
      ConstraintLayout imageWrapper = (ConstraintLayout) rootView;

      return new ImageAnswerItemBinding((ConstraintLayout) rootView, imageAnswer, imageWrapper);
    }
    // Reached only when image_answer is missing; the resource name of that id goes into the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
