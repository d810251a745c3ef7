/*
 * Binds the error_alert_overlay layout: a ScrollView root with title and subtitle texts, a
 * RecyclerView of error messages, dismiss and support buttons, hazard and exit images, and a
 * LottieAnimationView. The inflate overloads build the tree and pass it to bind, which resolves
 * children in a fixed order and throws a NullPointerException naming the first required id it
 * cannot find. Two LinearLayouts, alertIconImage and iconImage, are looked up without a check and
 * may be null. The blockingErrorOverlayDialog field is the root itself, not a child.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import uk.co.ixbeza.app.R;

public final class ErrorAlertOverlayBinding implements ViewBinding {
  /**
   * rootView and blockingErrorOverlayDialog hold the same ScrollView instance.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Null when the inflated layout has no alert_icon_image view, so callers must check it before
   * use.
   */
  @Nullable
  public final LinearLayout alertIconImage;

  @NonNull
  public final TextView alertSubtitleDialog;

  @NonNull
  public final TextView alertTitleDialog;

  @NonNull
  public final TextView alertTryTheFollowing;

  @NonNull
  public final ScrollView blockingErrorOverlayDialog;

  @NonNull
  public final Button contactSupportButtonDialog;

  @NonNull
  public final RecyclerView errorMessagesRvDialog;

  @NonNull
  public final ImageView exitErrorAlertDialog;

  @NonNull
  public final ImageView hazardImage;

  /**
   * Null when the inflated layout has no icon_image view, so callers must check it before use.
   */
  @Nullable
  public final LinearLayout iconImage;

  @NonNull
  public final Button okDismissOrContactSupportButton;

  @NonNull
  public final TextView pleaseCheckSettings;

  @NonNull
  public final TextView stillHavingTroubleTv;

  /**
   * The view with this id must be a LottieAnimationView, or binding fails with ClassCastException.
   */
  @NonNull
  public final LottieAnimationView trophyImage;

  private ErrorAlertOverlayBinding(@NonNull ScrollView rootView,
      @Nullable LinearLayout alertIconImage, @NonNull TextView alertSubtitleDialog,
      @NonNull TextView alertTitleDialog, @NonNull TextView alertTryTheFollowing,
      @NonNull ScrollView blockingErrorOverlayDialog,
      @NonNull Button contactSupportButtonDialog, @NonNull RecyclerView errorMessagesRvDialog,
      @NonNull ImageView exitErrorAlertDialog, @NonNull ImageView hazardImage,
      @Nullable LinearLayout iconImage, @NonNull Button okDismissOrContactSupportButton,
      @NonNull TextView pleaseCheckSettings, @NonNull TextView stillHavingTroubleTv,
      @NonNull LottieAnimationView trophyImage) {
    this.rootView = rootView;
    this.alertIconImage = alertIconImage;
    this.alertSubtitleDialog = alertSubtitleDialog;
    this.alertTitleDialog = alertTitleDialog;
    this.alertTryTheFollowing = alertTryTheFollowing;
    this.blockingErrorOverlayDialog = blockingErrorOverlayDialog;
    this.contactSupportButtonDialog = contactSupportButtonDialog;
    this.errorMessagesRvDialog = errorMessagesRvDialog;
    this.exitErrorAlertDialog = exitErrorAlertDialog;
    this.hazardImage = hazardImage;
    this.iconImage = iconImage;
    this.okDismissOrContactSupportButton = okDismissOrContactSupportButton;
    this.pleaseCheckSettings = pleaseCheckSettings;
    this.stillHavingTroubleTv = stillHavingTroubleTv;
    this.trophyImage = trophyImage;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ErrorAlertOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ErrorAlertOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.error_alert_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ErrorAlertOverlayBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Optional in some layout variants.
      LinearLayout alertIconImage = ViewBindings.findChildViewById(rootView, R.id.alert_icon_image);

      // The alertIconImage lookup above neither sets id nor checks for null, so id first gets a
      // value here. A missing alert_icon_image only leaves that field null.
      id = R.id.alertSubtitleDialog;
      TextView alertSubtitleDialog = ViewBindings.findChildViewById(rootView, id);
      if (alertSubtitleDialog == null) {
        break missingId;
      }

      id = R.id.alertTitleDialog;
      TextView alertTitleDialog = ViewBindings.findChildViewById(rootView, id);
      if (alertTitleDialog == null) {
        break missingId;
      }

      id = R.id.alertTryTheFollowing;
      TextView alertTryTheFollowing = ViewBindings.findChildViewById(rootView, id);
      if (alertTryTheFollowing == null) {
        break missingId;
      }

      // The root is reused directly rather than looked up, so this field can never be the missing
      // one.
      ScrollView blockingErrorOverlayDialog = (ScrollView) rootView;

      id = R.id.contactSupportButtonDialog;
      Button contactSupportButtonDialog = ViewBindings.findChildViewById(rootView, id);
      if (contactSupportButtonDialog == null) {
        break missingId;
      }

      id = R.id.errorMessagesRvDialog;
      RecyclerView errorMessagesRvDialog = ViewBindings.findChildViewById(rootView, id);
      if (errorMessagesRvDialog == null) {
        break missingId;
      }

      // This id uses the resource name exit_error_alert_dialog, so if the view is absent the
      // message ends in ":id/exit_error_alert_dialog", not in the field's camel-case name.
      id = R.id.exit_error_alert_dialog;
      ImageView exitErrorAlertDialog = ViewBindings.findChildViewById(rootView, id);
      if (exitErrorAlertDialog == null) {
        break missingId;
      }

      id = R.id.hazardImage;
      ImageView hazardImage = ViewBindings.findChildViewById(rootView, id);
      if (hazardImage == null) {
        break missingId;
      }

      // Optional in some layout variants.
      LinearLayout iconImage = ViewBindings.findChildViewById(rootView, R.id.icon_image);

      // The iconImage lookup above also bypasses id, so an absent icon_image lets binding go on
      // with null; the required checks resume here.
      id = R.id.okDismissOrContactSupportButton;
      Button okDismissOrContactSupportButton = ViewBindings.findChildViewById(rootView, id);
      if (okDismissOrContactSupportButton == null) {
        break missingId;
      }

      id = R.id.pleaseCheckSettings;
      TextView pleaseCheckSettings = ViewBindings.findChildViewById(rootView, id);
      if (pleaseCheckSettings == null) {
        break missingId;
      }

      id = R.id.stillHavingTroubleTv;
      TextView stillHavingTroubleTv = ViewBindings.findChildViewById(rootView, id);
      if (stillHavingTroubleTv == null) {
        break missingId;
      }

      // This is the last required lookup. If only trophyImage is missing, all twelve earlier
      // lookups run, two of them optional, and the error names trophyImage.
      id = R.id.trophyImage;
      LottieAnimationView trophyImage = ViewBindings.findChildViewById(rootView, id);
      if (trophyImage == null) {
        break missingId;
      }

      // Reached only when every required child was found; the two optional LinearLayouts may be
      // passed in as null.
      return new ErrorAlertOverlayBinding((ScrollView) rootView, alertIconImage, alertSubtitleDialog,
          alertTitleDialog, alertTryTheFollowing, blockingErrorOverlayDialog,
          contactSupportButtonDialog, errorMessagesRvDialog, exitErrorAlertDialog, hazardImage,
          iconImage, okDismissOrContactSupportButton, pleaseCheckSettings, stillHavingTroubleTv,
          trophyImage);
    }
    // id is the last id assigned before the break. It is never alert_icon_image or icon_image,
    // because those lookups do not set it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
