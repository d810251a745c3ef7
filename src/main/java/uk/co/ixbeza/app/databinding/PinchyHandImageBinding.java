/*
 * Binds the pinchy_hand_image layout, whose root is itself a LottieAnimationView with no child
 * views to look up, so the binding holds only the root. Both inflate overloads end in bind, which
 * null-checks the view and then casts it.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;

import uk.co.ixbeza.app.R;

public final class PinchyHandImageBinding implements ViewBinding {
  @NonNull
  private final LottieAnimationView rootView;

  private PinchyHandImageBinding(@NonNull LottieAnimationView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LottieAnimationView getRoot() {
    return rootView;
  }

  @NonNull
  public static PinchyHandImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PinchyHandImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pinchy_hand_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PinchyHandImageBinding bind(@NonNull View rootView) {
    // With no ids to look up, a null root is the only failure checked here. A root of any other
    // type fails at the cast below with a ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new PinchyHandImageBinding((LottieAnimationView) rootView);
  }
}
