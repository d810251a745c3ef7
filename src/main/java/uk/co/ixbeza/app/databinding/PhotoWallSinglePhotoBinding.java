/*
 * Inflates or wraps the photo_wall_single_photo layout and exposes its LinearLayout root and the
 * single ImageView found under R.id.responseImage. Both inflate overloads lead to bind, which
 * builds an instance only if that lookup succeeds and otherwise throws naming the id.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class PhotoWallSinglePhotoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView responseImage;

  private PhotoWallSinglePhotoBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView responseImage) {
    this.rootView = rootView;
    this.responseImage = responseImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoWallSinglePhotoBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the root gets no parent-built layout params until it is added
    // elsewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoWallSinglePhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only supplies layout params; the root is added by hand below, which needs
    // parent to be non-null when attaching.
    View root = inflater.inflate(R.layout.photo_wall_single_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoWallSinglePhotoBinding bind(@NonNull View rootView) {
    // Breaks out if the view is missing, and its id is then reported.
    int id;
    missingId: {
      id = R.id.responseImage;
      ImageView responseImage = ViewBindings.findChildViewById(rootView, id);
      if (responseImage == null) {
        break missingId;
      }

      // Requires the bound root to be a LinearLayout; otherwise the cast throws
      // ClassCastException.
      return new PhotoWallSinglePhotoBinding((LinearLayout) rootView, responseImage);
    }
    // Only responseImage is looked up, so a failure here always reports that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
