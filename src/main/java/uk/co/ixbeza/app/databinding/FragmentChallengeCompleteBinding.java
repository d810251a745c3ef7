/*
 * Gives typed access to the views of the fragment_challenge_complete layout, so callers use fields
 * instead of repeated ID searches. An instance is made either by an inflate method, which builds
 * the view tree and passes its root to bind, or by calling bind on a tree that already exists.
 * bind looks up every required child in a fixed order and hands them all to the private
 * constructor. If any child is absent, it throws at the first gap and names that view's ID. All
 * fields are final and set once, so each binding stays tied to the single tree it was built from.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class FragmentChallengeCompleteBinding implements ViewBinding {
  /**
   * Root of the bound tree, returned by getRoot; it is the same object as challengeCompleteParent.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final ImageButton btnShareFacebook;

  @NonNull
  public final ImageButton btnShareInstagram;

  @NonNull
  public final ImageButton btnShareTwitter;

  @NonNull
  public final Button btnSkipSharing;

  /**
   * Not found by a child search: bind stores the root view itself here, so this field and getRoot
   * refer to one RelativeLayout.
   */
  @NonNull
  public final RelativeLayout challengeCompleteParent;

  @NonNull
  public final TextView challengeCompleteSharePoints;

  @NonNull
  public final TextView challengeCompleteSubtitle;

  @NonNull
  public final TextView completeShareForPointsMsg;

  @NonNull
  public final LinearLayout controls;

  @NonNull
  public final LinearLayout shareLayout;

  @NonNull
  public final RelativeLayout splitterHairline;

  @NonNull
  public final LinearLayout timerControls;

  @NonNull
  public final TextView txtQuestionText;

  @NonNull
  public final TextView txtQuestionTimer;

  /**
   * Private, so only bind creates instances, and every argument has passed its null check first.
   * Several parameters share a type, so arguments swapped in bind would still compile yet bind the
   * wrong views; keep the two orders in step.
   */
  private FragmentChallengeCompleteBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnConfirm, @NonNull ImageButton btnShareFacebook,
      @NonNull ImageButton btnShareInstagram, @NonNull ImageButton btnShareTwitter,
      @NonNull Button btnSkipSharing, @NonNull RelativeLayout challengeCompleteParent,
      @NonNull TextView challengeCompleteSharePoints, @NonNull TextView challengeCompleteSubtitle,
      @NonNull TextView completeShareForPointsMsg, @NonNull LinearLayout controls,
      @NonNull LinearLayout shareLayout, @NonNull RelativeLayout splitterHairline,
      @NonNull LinearLayout timerControls, @NonNull TextView txtQuestionText,
      @NonNull TextView txtQuestionTimer) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.btnShareFacebook = btnShareFacebook;
    this.btnShareInstagram = btnShareInstagram;
    this.btnShareTwitter = btnShareTwitter;
    this.btnSkipSharing = btnSkipSharing;
    this.challengeCompleteParent = challengeCompleteParent;
    this.challengeCompleteSharePoints = challengeCompleteSharePoints;
    this.challengeCompleteSubtitle = challengeCompleteSubtitle;
    this.completeShareForPointsMsg = completeShareForPointsMsg;
    this.controls = controls;
    this.shareLayout = shareLayout;
    this.splitterHairline = splitterHairline;
    this.timerControls = timerControls;
    this.txtQuestionText = txtQuestionText;
    this.txtQuestionTimer = txtQuestionTimer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChallengeCompleteBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not turned into layout params, and the
    // caller must attach the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChallengeCompleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so that LayoutInflater returns the layout's own root, not
    // the parent; a non-null parent is still used to create fitting layout params. Attaching
    // happens by hand below so that bind gets the root.
    View root = inflater.inflate(R.layout.fragment_challenge_complete, parent, false);
    // Passing true requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChallengeCompleteBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing one is reported by its ID.
    int id;
    // A break leaves this block and skips the return, and id still holds the ID that failed.
    // Example: if btnConfirm is found but btnShareFacebook is not, id equals R.id.btnShareFacebook
    // when control reaches the name lookup below.
    missingId: {
      id = R.id.btnConfirm;
      Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.btnShareFacebook;
      ImageButton btnShareFacebook = ViewBindings.findChildViewById(rootView, id);
      if (btnShareFacebook == null) {
        break missingId;
      }

      id = R.id.btnShareInstagram;
      ImageButton btnShareInstagram = ViewBindings.findChildViewById(rootView, id);
      if (btnShareInstagram == null) {
        break missingId;
      }

      id = R.id.btnShareTwitter;
      ImageButton btnShareTwitter = ViewBindings.findChildViewById(rootView, id);
      if (btnShareTwitter == null) {
        break missingId;
      }

      id = R.id.btnSkipSharing;
      Button btnSkipSharing = ViewBindings.findChildViewById(rootView, id);
      if (btnSkipSharing == null) {
        break missingId;
      }

      // The root itself fills this field, with no search and no null check; the cast throws
      // ClassCastException if the view given to bind is not a RelativeLayout.
      RelativeLayout challengeCompleteParent = (RelativeLayout) rootView;

      id = R.id.challengeCompleteSharePoints;
      TextView challengeCompleteSharePoints = ViewBindings.findChildViewById(rootView, id);
      if (challengeCompleteSharePoints == null) {
        break missingId;
      }

      id = R.id.challengeCompleteSubtitle;
      TextView challengeCompleteSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (challengeCompleteSubtitle == null) {
        break missingId;
      }

      id = R.id.completeShareForPointsMsg;
      TextView completeShareForPointsMsg = ViewBindings.findChildViewById(rootView, id);
      if (completeShareForPointsMsg == null) {
        break missingId;
      }

      id = R.id.controls;
      LinearLayout controls = ViewBindings.findChildViewById(rootView, id);
      if (controls == null) {
        break missingId;
      }

      id = R.id.shareLayout;
      LinearLayout shareLayout = ViewBindings.findChildViewById(rootView, id);
      if (shareLayout == null) {
        break missingId;
      }

      // The layout ID is spelled with an underscore, while the field and parameter use the
      // camel-case form.
      id = R.id.splitter_hairline;
      RelativeLayout splitterHairline = ViewBindings.findChildViewById(rootView, id);
      if (splitterHairline == null) {
        break missingId;
      }

      id = R.id.timerControls;
      LinearLayout timerControls = ViewBindings.findChildViewById(rootView, id);
      if (timerControls == null) {
        break missingId;
      }

      id = R.id.txtQuestionText;
      TextView txtQuestionText = ViewBindings.findChildViewById(rootView, id);
      if (txtQuestionText == null) {
        break missingId;
      }

      id = R.id.txtQuestionTimer;
      TextView txtQuestionTimer = ViewBindings.findChildViewById(rootView, id);
      if (txtQuestionTimer == null) {
        break missingId;
      }

      return new FragmentChallengeCompleteBinding((RelativeLayout) rootView, btnConfirm,
          btnShareFacebook, btnShareInstagram, btnShareTwitter, btnSkipSharing,
          challengeCompleteParent, challengeCompleteSharePoints, challengeCompleteSubtitle,
          completeShareForPointsMsg, controls, shareLayout, splitterHairline, timerControls,
          txtQuestionText, txtQuestionTimer);
    }
    // getResourceName returns the package:type/entry form, so the message names the view by its
    // layout ID rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
