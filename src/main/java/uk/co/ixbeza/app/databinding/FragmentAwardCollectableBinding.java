/*
 * Wraps the fragment_award_collectable layout in an object that exposes nine typed views, one of
 * them a LottieAnimationView, plus the root. inflate builds the view tree and hands it to bind.
 * bind finds each required child by id in a fixed order and throws on the first one missing; only
 * then does it build the binding. The root also serves as correctFragmentParent, so code using
 * that field acts on the same RelativeLayout that getRoot returns.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import uk.co.ixbeza.app.R;

public final class FragmentAwardCollectableBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final Button btnGoToCollectables;

  @NonNull
  public final TextView collectableAdded;

  @NonNull
  public final TextView collectableDescription;

  @NonNull
  public final ImageView collectableIv;

  @NonNull
  public final TextView collectableTitle;

  @NonNull
  public final LottieAnimationView confetti;

  /**
   * Alias of the root view, not a separately found child, so changes made through it apply to the
   * whole inflated tree.
   */
  @NonNull
  public final RelativeLayout correctFragmentParent;

  @NonNull
  public final TextView titleCongratulations;

  private FragmentAwardCollectableBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnConfirm, @NonNull Button btnGoToCollectables,
      @NonNull TextView collectableAdded, @NonNull TextView collectableDescription,
      @NonNull ImageView collectableIv, @NonNull TextView collectableTitle,
      @NonNull LottieAnimationView confetti, @NonNull RelativeLayout correctFragmentParent,
      @NonNull TextView titleCongratulations) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.btnGoToCollectables = btnGoToCollectables;
    this.collectableAdded = collectableAdded;
    this.collectableDescription = collectableDescription;
    this.collectableIv = collectableIv;
    this.collectableTitle = collectableTitle;
    this.confetti = confetti;
    this.correctFragmentParent = correctFragmentParent;
    this.titleCongratulations = titleCongratulations;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAwardCollectableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAwardCollectableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the inflated root itself rather than the
    // parent. Attaching happens in the step below.
    View root = inflater.inflate(R.layout.fragment_award_collectable, parent, false);
    // A true attachToParent with a null parent makes addView throw NullPointerException before
    // bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAwardCollectableBinding bind(@NonNull View rootView) {
    int id;
    // A labeled block used as a forward jump: any null lookup breaks out here with id still set to
    // the failing resource, which skips the constructor call.
    missingId: {
      id = R.id.btnConfirm;
      Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.btnGoToCollectables;
      Button btnGoToCollectables = ViewBindings.findChildViewById(rootView, id);
      if (btnGoToCollectables == null) {
        break missingId;
      }

      id = R.id.collectableAdded;
      TextView collectableAdded = ViewBindings.findChildViewById(rootView, id);
      if (collectableAdded == null) {
        break missingId;
      }

      id = R.id.collectableDescription;
      TextView collectableDescription = ViewBindings.findChildViewById(rootView, id);
      if (collectableDescription == null) {
        break missingId;
      }

      id = R.id.collectableIv;
      ImageView collectableIv = ViewBindings.findChildViewById(rootView, id);
      if (collectableIv == null) {
        break missingId;
      }

      id = R.id.collectableTitle;
      TextView collectableTitle = ViewBindings.findChildViewById(rootView, id);
      if (collectableTitle == null) {
        break missingId;
      }

      id = R.id.confetti;
      // The confetti view is only found and null-checked here; this binding neither starts nor
      // configures its animation.
      LottieAnimationView confetti = ViewBindings.findChildViewById(rootView, id);
      if (confetti == null) {
        break missingId;
      }

      // The cast sits between lookups, so a missing btnConfirm through confetti is reported before
      // a root of the wrong type can raise a ClassCastException.
      RelativeLayout correctFragmentParent = (RelativeLayout) rootView;

      id = R.id.titleCongratulations;
      TextView titleCongratulations = ViewBindings.findChildViewById(rootView, id);
      if (titleCongratulations == null) {
        break missingId;
      }

      return new FragmentAwardCollectableBinding((RelativeLayout) rootView, btnConfirm,
          btnGoToCollectables, collectableAdded, collectableDescription, collectableIv,
          collectableTitle, confetti, correctFragmentParent, titleCongratulations);
    }
    // For example, with titleCongratulations absent from the layout, the first eight steps pass
    // and id is R.id.titleCongratulations. The thrown message then ends with that resource's name
    // in package:id/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
