/*
 * Gives typed access to the views of the fragment_collectable_modal layout: a ConstraintLayout
 * root holding a container, an image view, a Lottie animation view, two buttons and two text
 * views. inflate builds the tree and passes its root to bind. bind finds the seven required
 * children in a fixed order and builds the binding through the private constructor, or throws
 * naming the first ID it could not find.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import uk.co.ixbeza.app.R;

public final class FragmentCollectableModalBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout collectableContainer;

  @NonNull
  public final ImageView collectableImageView;

  @NonNull
  public final LottieAnimationView confetti;

  @NonNull
  public final Button primaryButton;

  @NonNull
  public final Button secondaryButton;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  /**
   * Only bind calls this, after every lookup has succeeded, so no field is ever null.
   */
  private FragmentCollectableModalBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout collectableContainer, @NonNull ImageView collectableImageView,
      @NonNull LottieAnimationView confetti, @NonNull Button primaryButton,
      @NonNull Button secondaryButton, @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.collectableContainer = collectableContainer;
    this.collectableImageView = collectableImageView;
    this.confetti = confetti;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCollectableModalBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is neither attached nor given parent-based layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCollectableModalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // bind needs the layout's own root, so inflation never attaches. When attachToParent is true,
    // the root is added to parent by hand, and parent then must not be null.
    View root = inflater.inflate(R.layout.fragment_collectable_modal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCollectableModalBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing one is reported by its ID.
    int id;
    // No field here holds the root itself; collectableContainer is a separate child found by ID,
    // and the root is reached only through getRoot.
    missingId: {
      id = R.id.collectableContainer;
      ConstraintLayout collectableContainer = ViewBindings.findChildViewById(rootView, id);
      if (collectableContainer == null) {
        break missingId;
      }

      id = R.id.collectableImageView;
      ImageView collectableImageView = ViewBindings.findChildViewById(rootView, id);
      if (collectableImageView == null) {
        break missingId;
      }

      id = R.id.confetti;
      LottieAnimationView confetti = ViewBindings.findChildViewById(rootView, id);
      if (confetti == null) {
        break missingId;
      }

      id = R.id.primaryButton;
      Button primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = R.id.secondaryButton;
      Button secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is cast only at this point; a root that is not a ConstraintLayout throws
      // ClassCastException even after every child was found.
      return new FragmentCollectableModalBinding((ConstraintLayout) rootView, collectableContainer,
          collectableImageView, confetti, primaryButton, secondaryButton, subtitle, title);
    }
    // id holds the last ID tried, which is the missing one; for example, if only title is absent,
    // the message ends with the full resource name of title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
