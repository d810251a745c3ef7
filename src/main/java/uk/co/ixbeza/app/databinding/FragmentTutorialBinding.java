/*
 * Inflates the tutorial layout and binds its one ImageView to a final field beside a
 * RelativeLayout root. Both inflate overloads pass the inflated root to bind, which builds the
 * binding or throws a NullPointerException naming the missing id.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

@SuppressWarnings("Validation")
public final class FragmentTutorialBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView tutorialImage;

  private FragmentTutorialBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView tutorialImage) {
    this.rootView = rootView;
    this.tutorialImage = tutorialImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTutorialBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTutorialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the step below, so bind searches inside the inflated layout rather than
    // a parent.
    View root = inflater.inflate(R.layout.fragment_tutorial, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTutorialBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be named in the exception.
    int id;
    // With one lookup only, the exception path can only ever report R.id.tutorialImage.
    missingId: {
      id = R.id.tutorialImage;
      ImageView tutorialImage = ViewBindings.findChildViewById(rootView, id);
      if (tutorialImage == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout at the layout's root.
      return new FragmentTutorialBinding((RelativeLayout) rootView, tutorialImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
