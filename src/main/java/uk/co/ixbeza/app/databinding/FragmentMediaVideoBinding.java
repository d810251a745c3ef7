/*
 * Gives typed access to the btnPlayVideo ImageButton inside the fragment_media_video layout, whose
 * root must be a LinearLayout. inflate parses the layout without attaching it and hands the root
 * to bind. bind looks up that single ID and throws a NullPointerException naming it when the view
 * is missing.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class FragmentMediaVideoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnPlayVideo;

  private FragmentMediaVideoBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnPlayVideo) {
    this.rootView = rootView;
    this.btnPlayVideo = btnPlayVideo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMediaVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMediaVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the call returns the layout root; it is added to parent only when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_media_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMediaVideoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnPlayVideo;
      // A view found under this ID that is not an ImageButton throws ClassCastException on
      // assignment.
      ImageButton btnPlayVideo = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayVideo == null) {
        break missingId;
      }

      // ClassCastException follows if the root is not a LinearLayout.
      return new FragmentMediaVideoBinding((LinearLayout) rootView, btnPlayVideo);
    }
    // The only break follows the btnPlayVideo lookup, so the message names that ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
