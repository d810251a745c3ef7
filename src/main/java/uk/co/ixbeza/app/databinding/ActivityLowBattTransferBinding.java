/*
 * Binds the activity_low_batt_transfer layout: a FrameLayout root with thirteen required views
 * beneath it. These include a scroll view with its content and hint image, a number field with a
 * send button, and QR code images in a normal and an enlarged form. Inflating and binding share
 * one path. Inflate creates the root, and bind resolves every child by id, in the order the fields
 * are declared, before the private constructor stores them. None of the fields is the root itself,
 * so all thirteen must be found under it.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class ActivityLowBattTransferBinding implements ViewBinding {
  /**
   * Returned by getRoot as a FrameLayout, so callers can use it as a frame without casting.
   */
  private final FrameLayout rootView;

  public final Button btnCancel;

  public final LinearLayout controls;

  public final ImageView exitEnlargedQRCode;

  public final LinearLayout lowBattScrollContent;

  public final ScrollView lowBattScrollview;

  public final ImageView lowbattScrollDownHint;

  public final EditText numberForSms;

  public final FrameLayout qrContainer;

  public final RelativeLayout qrEnlargedBackground;

  public final ImageView rejoinQrCode;

  public final ImageView rejoinQrCodeEnlarged;

  public final Button sendSmsButton;

  public final RelativeLayout transferBackground;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so no public field is ever
   * null.
   */
  private ActivityLowBattTransferBinding(FrameLayout rootView, Button btnCancel,
      LinearLayout controls, ImageView exitEnlargedQRCode, LinearLayout lowBattScrollContent,
      ScrollView lowBattScrollview, ImageView lowbattScrollDownHint, EditText numberForSms,
      FrameLayout qrContainer, RelativeLayout qrEnlargedBackground, ImageView rejoinQrCode,
      ImageView rejoinQrCodeEnlarged, Button sendSmsButton, RelativeLayout transferBackground) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.controls = controls;
    this.exitEnlargedQRCode = exitEnlargedQRCode;
    this.lowBattScrollContent = lowBattScrollContent;
    this.lowBattScrollview = lowBattScrollview;
    this.lowbattScrollDownHint = lowbattScrollDownHint;
    this.numberForSms = numberForSms;
    this.qrContainer = qrContainer;
    this.qrEnlargedBackground = qrEnlargedBackground;
    this.rejoinQrCode = rejoinQrCode;
    this.rejoinQrCodeEnlarged = rejoinQrCodeEnlarged;
    this.sendSmsButton = sendSmsButton;
    this.transferBackground = transferBackground;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static ActivityLowBattTransferBinding inflate(LayoutInflater inflater) {
    // A null parent means the root gets no layout params from a container, and the view is left
    // unattached.
    return inflate(inflater, null, false);
  }

  public static ActivityLowBattTransferBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent, when given, lets the inflater build matching layout params even though it does
    // not attach. Attaching happens only through the addView call below, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_low_batt_transfer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityLowBattTransferBinding bind(View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btnCancel;
      // findChildViewById looks among the views under rootView and returns null when no view has
      // this id. That sends control straight to the error path below the block.
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.controls;
      LinearLayout controls = ViewBindings.findChildViewById(rootView, id);
      if (controls == null) {
        break missingId;
      }

      // Several ids here use underscores or capitals that differ from the camel-case field names,
      // so match them to the layout by the R.id constant, not by the field.
      id = R.id.exit_enlarged_QR_code;
      ImageView exitEnlargedQRCode = ViewBindings.findChildViewById(rootView, id);
      if (exitEnlargedQRCode == null) {
        break missingId;
      }

      id = R.id.lowBattScrollContent;
      LinearLayout lowBattScrollContent = ViewBindings.findChildViewById(rootView, id);
      if (lowBattScrollContent == null) {
        break missingId;
      }

      id = R.id.lowBattScrollview;
      ScrollView lowBattScrollview = ViewBindings.findChildViewById(rootView, id);
      if (lowBattScrollview == null) {
        break missingId;
      }

      id = R.id.lowbatt_scroll_down_hint;
      ImageView lowbattScrollDownHint = ViewBindings.findChildViewById(rootView, id);
      if (lowbattScrollDownHint == null) {
        break missingId;
      }

      id = R.id.numberForSms;
      EditText numberForSms = ViewBindings.findChildViewById(rootView, id);
      if (numberForSms == null) {
        break missingId;
      }

      id = R.id.qr_container;
      FrameLayout qrContainer = ViewBindings.findChildViewById(rootView, id);
      if (qrContainer == null) {
        break missingId;
      }

      id = R.id.qrEnlargedBackground;
      RelativeLayout qrEnlargedBackground = ViewBindings.findChildViewById(rootView, id);
      if (qrEnlargedBackground == null) {
        break missingId;
      }

      id = R.id.rejoin_qr_code;
      ImageView rejoinQrCode = ViewBindings.findChildViewById(rootView, id);
      if (rejoinQrCode == null) {
        break missingId;
      }

      id = R.id.rejoin_qr_code_enlarged;
      ImageView rejoinQrCodeEnlarged = ViewBindings.findChildViewById(rootView, id);
      if (rejoinQrCodeEnlarged == null) {
        break missingId;
      }

      id = R.id.sendSmsButton;
      Button sendSmsButton = ViewBindings.findChildViewById(rootView, id);
      if (sendSmsButton == null) {
        break missingId;
      }

      id = R.id.transfer_background;
      RelativeLayout transferBackground = ViewBindings.findChildViewById(rootView, id);
      if (transferBackground == null) {
        break missingId;
      }

      // The root is cast only here, after all thirteen lookups have passed. A root that is not a
      // FrameLayout therefore throws ClassCastException, not the missing-view error.
      return new ActivityLowBattTransferBinding((FrameLayout) rootView, btnCancel, controls,
          exitEnlargedQRCode, lowBattScrollContent, lowBattScrollview, lowbattScrollDownHint,
          numberForSms, qrContainer, qrEnlargedBackground, rejoinQrCode, rejoinQrCodeEnlarged,
          sendSmsButton, transferBackground);
    }
    // getResourceName turns the stored id into its full resource name for the message. Only the
    // first missing id is reported: if numberForSms and sendSmsButton are both absent, the message
    // names numberForSms.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
