/*
 * Binds the fragment_challenge layout, holding typed references to twenty-six child views and the
 * RelativeLayout root. Either inflate overload inflates the layout and delegates to bind. bind
 * checks each child id in turn inside a labeled block and throws NullPointerException naming the
 * first absent resource. Only when all are present does it call the private constructor. No field
 * aliases the root, so the root is reachable only through getRoot.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class FragmentChallengeBinding implements ViewBinding {
  /**
   * Root of the inflated tree. bind casts the passed view to RelativeLayout only in the final
   * constructor call, after all twenty-six lookups succeed.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnBegin;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnContinue;

  @NonNull
  public final ImageButton btnPreviewPlayVideo;

  @NonNull
  public final ImageView chalScrollDownHint;

  @NonNull
  public final ScrollView challengeScrollview;

  @NonNull
  public final LinearLayout challengeScrollviewContent;

  @NonNull
  public final LinearLayout controls;

  @NonNull
  public final FrameLayout flChallengeMediaContainer;

  @NonNull
  public final ImageView hostImageView;

  @NonNull
  public final TextView liveActionLabel;

  @NonNull
  public final TextView liveNameLabel;

  @NonNull
  public final TextView liveTaskTypeLabel;

  @NonNull
  public final RelativeLayout liveTaskTypeView;

  @NonNull
  public final RelativeLayout liveView;

  @NonNull
  public final ImageView photoPreview;

  /**
   * The five numbered response images are separate required views, each found by its own id from
   * the root. bind does not reach them through realtimeResponseImages, so the layout must give
   * each one its id.
   */
  @NonNull
  public final ImageView realtimeResponseImage1;

  @NonNull
  public final ImageView realtimeResponseImage2;

  @NonNull
  public final ImageView realtimeResponseImage3;

  @NonNull
  public final ImageView realtimeResponseImage4;

  @NonNull
  public final ImageView realtimeResponseImage5;

  @NonNull
  public final LinearLayout realtimeResponseImages;

  @NonNull
  public final LinearLayout splitterHairline;

  @NonNull
  public final TextView txtAnswerText;

  @NonNull
  public final TextView txtChallengeText;

  @NonNull
  public final LinearLayout videoPreview;

  /**
   * Argument order must match the call in bind exactly. Several parameters share a type, so
   * swapping two ImageView or TextView arguments would still compile but wire the wrong views to
   * the fields.
   */
  private FragmentChallengeBinding(@NonNull RelativeLayout rootView, @NonNull Button btnBegin,
      @NonNull Button btnCancel, @NonNull Button btnContinue,
      @NonNull ImageButton btnPreviewPlayVideo, @NonNull ImageView chalScrollDownHint,
      @NonNull ScrollView challengeScrollview,
      @NonNull LinearLayout challengeScrollviewContent, @NonNull LinearLayout controls,
      @NonNull FrameLayout flChallengeMediaContainer, @NonNull ImageView hostImageView,
      @NonNull TextView liveActionLabel, @NonNull TextView liveNameLabel,
      @NonNull TextView liveTaskTypeLabel, @NonNull RelativeLayout liveTaskTypeView,
      @NonNull RelativeLayout liveView, @NonNull ImageView photoPreview,
      @NonNull ImageView realtimeResponseImage1, @NonNull ImageView realtimeResponseImage2,
      @NonNull ImageView realtimeResponseImage3, @NonNull ImageView realtimeResponseImage4,
      @NonNull ImageView realtimeResponseImage5,
      @NonNull LinearLayout realtimeResponseImages, @NonNull LinearLayout splitterHairline,
      @NonNull TextView txtAnswerText, @NonNull TextView txtChallengeText,
      @NonNull LinearLayout videoPreview) {
    this.rootView = rootView;
    this.btnBegin = btnBegin;
    this.btnCancel = btnCancel;
    this.btnContinue = btnContinue;
    this.btnPreviewPlayVideo = btnPreviewPlayVideo;
    this.chalScrollDownHint = chalScrollDownHint;
    this.challengeScrollview = challengeScrollview;
    this.challengeScrollviewContent = challengeScrollviewContent;
    this.controls = controls;
    this.flChallengeMediaContainer = flChallengeMediaContainer;
    this.hostImageView = hostImageView;
    this.liveActionLabel = liveActionLabel;
    this.liveNameLabel = liveNameLabel;
    this.liveTaskTypeLabel = liveTaskTypeLabel;
    this.liveTaskTypeView = liveTaskTypeView;
    this.liveView = liveView;
    this.photoPreview = photoPreview;
    this.realtimeResponseImage1 = realtimeResponseImage1;
    this.realtimeResponseImage2 = realtimeResponseImage2;
    this.realtimeResponseImage3 = realtimeResponseImage3;
    this.realtimeResponseImage4 = realtimeResponseImage4;
    this.realtimeResponseImage5 = realtimeResponseImage5;
    this.realtimeResponseImages = realtimeResponseImages;
    this.splitterHairline = splitterHairline;
    this.txtAnswerText = txtAnswerText;
    this.txtChallengeText = txtChallengeText;
    this.videoPreview = videoPreview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChallengeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChallengeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false lets the root take layout params suited to the
    // parent's type without being added. The addView below attaches it when asked.
    View root = inflater.inflate(R.layout.fragment_challenge, parent, false);
    // A true flag needs a non-null parent. The one-argument overload avoids this by passing null
    // and false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChallengeBinding bind(@NonNull View rootView) {
    int id;
    // All lookups live in this labeled block. A null result breaks out with id still holding that
    // lookup's resource id, and the statements after the block turn it into the exception.
    missingId: {
      id = R.id.btnBegin;
      // Lookups search below the root, not the root itself. If an id occurs more than once, the
      // first view found in child order is the one bound.
      Button btnBegin = ViewBindings.findChildViewById(rootView, id);
      if (btnBegin == null) {
        break missingId;
      }

      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnContinue;
      Button btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.btnPreviewPlayVideo;
      ImageButton btnPreviewPlayVideo = ViewBindings.findChildViewById(rootView, id);
      if (btnPreviewPlayVideo == null) {
        break missingId;
      }

      // A resource id and its field name can differ in form, as here. The error message uses the
      // resource name, for example one ending in id/chal_scroll_down_hint.
      id = R.id.chal_scroll_down_hint;
      ImageView chalScrollDownHint = ViewBindings.findChildViewById(rootView, id);
      if (chalScrollDownHint == null) {
        break missingId;
      }

      // challengeScrollview and challengeScrollviewContent are checked separately, so each needs
      // its own id in the layout.
      id = R.id.challengeScrollview;
      ScrollView challengeScrollview = ViewBindings.findChildViewById(rootView, id);
      if (challengeScrollview == null) {
        break missingId;
      }

      id = R.id.challengeScrollviewContent;
      LinearLayout challengeScrollviewContent = ViewBindings.findChildViewById(rootView, id);
      if (challengeScrollviewContent == null) {
        break missingId;
      }

      id = R.id.controls;
      LinearLayout controls = ViewBindings.findChildViewById(rootView, id);
      if (controls == null) {
        break missingId;
      }

      id = R.id.flChallengeMediaContainer;
      FrameLayout flChallengeMediaContainer = ViewBindings.findChildViewById(rootView, id);
      if (flChallengeMediaContainer == null) {
        break missingId;
      }

      id = R.id.hostImageView;
      ImageView hostImageView = ViewBindings.findChildViewById(rootView, id);
      if (hostImageView == null) {
        break missingId;
      }

      id = R.id.liveActionLabel;
      TextView liveActionLabel = ViewBindings.findChildViewById(rootView, id);
      if (liveActionLabel == null) {
        break missingId;
      }

      id = R.id.liveNameLabel;
      TextView liveNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (liveNameLabel == null) {
        break missingId;
      }

      id = R.id.liveTaskTypeLabel;
      TextView liveTaskTypeLabel = ViewBindings.findChildViewById(rootView, id);
      if (liveTaskTypeLabel == null) {
        break missingId;
      }

      id = R.id.liveTaskTypeView;
      RelativeLayout liveTaskTypeView = ViewBindings.findChildViewById(rootView, id);
      if (liveTaskTypeView == null) {
        break missingId;
      }

      // liveView and liveTaskTypeView are bound as RelativeLayout. A view with one of these ids
      // but another class fails with ClassCastException at this assignment, not with the
      // missing-view exception.
      id = R.id.liveView;
      RelativeLayout liveView = ViewBindings.findChildViewById(rootView, id);
      if (liveView == null) {
        break missingId;
      }

      id = R.id.photoPreview;
      ImageView photoPreview = ViewBindings.findChildViewById(rootView, id);
      if (photoPreview == null) {
        break missingId;
      }

      // The numbered images are checked in suffix order, so with images 3 and 5 both missing, the
      // exception names realtimeResponseImage3 only.
      id = R.id.realtimeResponseImage1;
      ImageView realtimeResponseImage1 = ViewBindings.findChildViewById(rootView, id);
      if (realtimeResponseImage1 == null) {
        break missingId;
      }

      id = R.id.realtimeResponseImage2;
      ImageView realtimeResponseImage2 = ViewBindings.findChildViewById(rootView, id);
      if (realtimeResponseImage2 == null) {
        break missingId;
      }

      id = R.id.realtimeResponseImage3;
      ImageView realtimeResponseImage3 = ViewBindings.findChildViewById(rootView, id);
      if (realtimeResponseImage3 == null) {
        break missingId;
      }

      id = R.id.realtimeResponseImage4;
      ImageView realtimeResponseImage4 = ViewBindings.findChildViewById(rootView, id);
      if (realtimeResponseImage4 == null) {
        break missingId;
      }

      id = R.id.realtimeResponseImage5;
      ImageView realtimeResponseImage5 = ViewBindings.findChildViewById(rootView, id);
      if (realtimeResponseImage5 == null) {
        break missingId;
      }

      // The container is looked up after its five images, so its absence is reported only when all
      // five images were found.
      id = R.id.realtimeResponseImages;
      LinearLayout realtimeResponseImages = ViewBindings.findChildViewById(rootView, id);
      if (realtimeResponseImages == null) {
        break missingId;
      }

      id = R.id.splitter_hairline;
      LinearLayout splitterHairline = ViewBindings.findChildViewById(rootView, id);
      if (splitterHairline == null) {
        break missingId;
      }

      id = R.id.txtAnswerText;
      TextView txtAnswerText = ViewBindings.findChildViewById(rootView, id);
      if (txtAnswerText == null) {
        break missingId;
      }

      id = R.id.txtChallengeText;
      TextView txtChallengeText = ViewBindings.findChildViewById(rootView, id);
      if (txtChallengeText == null) {
        break missingId;
      }

      // Last check: reaching the return below means all twenty-six lookups returned non-null
      // views.
      id = R.id.videoPreview;
      LinearLayout videoPreview = ViewBindings.findChildViewById(rootView, id);
      if (videoPreview == null) {
        break missingId;
      }

      // The root cast here throws ClassCastException if the layout's top view is not a
      // RelativeLayout. That can only happen after every child was found.
      return new FragmentChallengeBinding((RelativeLayout) rootView, btnBegin, btnCancel,
          btnContinue, btnPreviewPlayVideo, chalScrollDownHint, challengeScrollview,
          challengeScrollviewContent, controls, flChallengeMediaContainer, hostImageView,
          liveActionLabel, liveNameLabel, liveTaskTypeLabel, liveTaskTypeView, liveView,
          photoPreview, realtimeResponseImage1, realtimeResponseImage2, realtimeResponseImage3,
          realtimeResponseImage4, realtimeResponseImage5, realtimeResponseImages, splitterHairline,
          txtAnswerText, txtChallengeText, videoPreview);
    }
    // For instance, if txtAnswerText is absent, lookups up to splitterHairline pass and id equals
    // R.id.txtAnswerText. The thrown message then ends in id/txtAnswerText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
