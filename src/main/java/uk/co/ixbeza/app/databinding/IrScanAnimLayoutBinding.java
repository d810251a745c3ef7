/*
 * Wraps an ir_scan_anim_layout whose whole content is one LottieAnimationView root, with no child
 * fields, so callers reach the animation only through getRoot. bind only null-checks and casts the
 * view it is given.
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

public final class IrScanAnimLayoutBinding implements ViewBinding {
  @NonNull
  private final LottieAnimationView rootView;

  private IrScanAnimLayoutBinding(@NonNull LottieAnimationView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LottieAnimationView getRoot() {
    return rootView;
  }

  @NonNull
  public static IrScanAnimLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IrScanAnimLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the parent only supplies layout params; the view is added to parent
    // afterward, and only when attachToParent is true.
    View root = inflater.inflate(R.layout.ir_scan_anim_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IrScanAnimLayoutBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other view type throws ClassCastException here.
    return new IrScanAnimLayoutBinding((LottieAnimationView) rootView);
  }
}
