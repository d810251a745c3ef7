/*
 * Gives typed access to the single ImageView, imgQuesitonImage, inside the fragment_media_picture
 * layout, whose root must be a LinearLayout. inflate parses the layout detached and passes the
 * root to bind. bind resolves the one ID and throws a NullPointerException naming it if it is
 * absent.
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

public final class FragmentMediaPictureBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgQuesitonImage;

  private FragmentMediaPictureBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imgQuesitonImage) {
    this.rootView = rootView;
    this.imgQuesitonImage = imgQuesitonImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMediaPictureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMediaPictureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the layout root; attaching to parent is done by
    // hand, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_media_picture, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMediaPictureBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.imgQuesitonImage;
      // A view with this ID but of a class other than ImageView throws ClassCastException on
      // assignment rather than taking the break.
      ImageView imgQuesitonImage = ViewBindings.findChildViewById(rootView, id);
      if (imgQuesitonImage == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new FragmentMediaPictureBinding((LinearLayout) rootView, imgQuesitonImage);
    }
    // The block has only one break, so at this point id is R.id.imgQuesitonImage.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
