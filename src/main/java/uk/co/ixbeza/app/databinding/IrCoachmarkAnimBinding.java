/*
 * Wraps an ir_coachmark_anim layout whose root is a single ImageView, exposed both as the root and
 * as irAnim. Both inflate overloads end in bind, which does no child lookups and so cannot fail on
 * a missing ID.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import uk.co.ixbeza.app.R;

public final class IrCoachmarkAnimBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView irAnim;

  private IrCoachmarkAnimBinding(@NonNull ImageView rootView, @NonNull ImageView irAnim) {
    this.rootView = rootView;
    this.irAnim = irAnim;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static IrCoachmarkAnimBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IrCoachmarkAnimBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ir_coachmark_anim, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IrCoachmarkAnimBinding bind(@NonNull View rootView) {
    // A null root throws NullPointerException with the message "rootView" before any cast; a root
    // that is not an ImageView throws ClassCastException on the next line.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // irAnim and rootView end up as the same object.
    ImageView irAnim = (ImageView) rootView;
    return new IrCoachmarkAnimBinding((ImageView) rootView, irAnim);
  }
}
