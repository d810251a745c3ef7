/*
 * Inflates the photo wall selection layout and keeps direct, non-null references to its
 * ConstraintLayout root and six child views: a button, a linear layout, two text views, a nested
 * ConstraintLayout and an image view. Both inflate overloads end in bind. Bind looks up every
 * child by id in a fixed order and passes the results to the private constructor. If any id is
 * absent, bind throws instead, so a built instance never has a null field. getRoot returns the
 * root the caller shows or adds to its hierarchy.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class FragmentPhotoWallSelectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button dismissButton;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final TextView headerTv;

  @NonNull
  public final ConstraintLayout responseContainer;

  @NonNull
  public final ImageView responseImage;

  @NonNull
  public final TextView subtitleTv;

  private FragmentPhotoWallSelectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button dismissButton, @NonNull LinearLayout header, @NonNull TextView headerTv,
      @NonNull ConstraintLayout responseContainer, @NonNull ImageView responseImage,
      @NonNull TextView subtitleTv) {
    this.rootView = rootView;
    this.dismissButton = dismissButton;
    this.header = header;
    this.headerTv = headerTv;
    this.responseContainer = responseContainer;
    this.responseImage = responseImage;
    this.subtitleTv = subtitleTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPhotoWallSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout parameters for, so the root
    // comes back with none and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPhotoWallSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false lets the inflater build layout parameters that fit the parent,
    // while the addView below does any attaching. Because of that, attachToParent true with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_photo_wall_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPhotoWallSelectionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores the id before its lookup. When a lookup returns null and breaks out of the
    // block, id still holds the view that was missing, and only the first missing view in this
    // order is reported.
    missingId: {
      id = R.id.dismissButton;
      Button dismissButton = ViewBindings.findChildViewById(rootView, id);
      if (dismissButton == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.headerTv;
      TextView headerTv = ViewBindings.findChildViewById(rootView, id);
      if (headerTv == null) {
        break missingId;
      }

      id = R.id.responseContainer;
      ConstraintLayout responseContainer = ViewBindings.findChildViewById(rootView, id);
      if (responseContainer == null) {
        break missingId;
      }

      id = R.id.responseImage;
      ImageView responseImage = ViewBindings.findChildViewById(rootView, id);
      if (responseImage == null) {
        break missingId;
      }

      id = R.id.subtitleTv;
      TextView subtitleTv = ViewBindings.findChildViewById(rootView, id);
      if (subtitleTv == null) {
        break missingId;
      }

      // The root is cast without a check, so a layout whose root is not a ConstraintLayout fails
      // here with a ClassCastException.
      return new FragmentPhotoWallSelectionBinding((ConstraintLayout) rootView, dismissButton,
          header, headerTv, responseContainer, responseImage, subtitleTv);
    }
    // getResourceName turns the numeric id into its resource name, so the message names the view
    // rather than giving a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
