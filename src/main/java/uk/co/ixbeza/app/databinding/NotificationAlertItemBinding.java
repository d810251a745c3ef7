/*
 * Inflates or wraps the notification_alert_item layout and exposes typed references to its
 * CardView root and eleven views. Both inflate overloads end in bind, which resolves ten child ids
 * under the root in a fixed order and takes the wrapper field straight from the root. It then
 * builds an instance through the private constructor. If any lookup finds nothing, bind throws
 * naming that id, so every instance holds non-null views. rootView and notifAlertWrapper refer to
 * the same object, so a change made through either shows in the other.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class NotificationAlertItemBinding implements ViewBinding {
  /**
   * Private root, returned by getRoot as a CardView; notifAlertWrapper points at this same object.
   */
  @NonNull
  private final CardView rootView;

  /**
   * Public views are final and set once by the constructor from bind's lookups.
   */
  @NonNull
  public final ImageView alertBellImage;

  @NonNull
  public final ConstraintLayout cardviewConstraint;

  @NonNull
  public final View horizontalStripe;

  @NonNull
  public final LinearLayout imageAndNotif;

  @NonNull
  public final TextView notifAlertAction;

  @NonNull
  public final ImageView notifAlertCross;

  @NonNull
  public final TextView notifAlertMessage;

  @NonNull
  public final TextView notifAlertTitle;

  @NonNull
  public final CardView notifAlertWrapper;

  @NonNull
  public final ImageView senderImage;

  @NonNull
  public final RelativeLayout titleAndIcons;

  /**
   * Private, so bind is the only creator and each argument is known to be non-null.
   */
  private NotificationAlertItemBinding(@NonNull CardView rootView,
      @NonNull ImageView alertBellImage, @NonNull ConstraintLayout cardviewConstraint,
      @NonNull View horizontalStripe, @NonNull LinearLayout imageAndNotif,
      @NonNull TextView notifAlertAction, @NonNull ImageView notifAlertCross,
      @NonNull TextView notifAlertMessage, @NonNull TextView notifAlertTitle,
      @NonNull CardView notifAlertWrapper, @NonNull ImageView senderImage,
      @NonNull RelativeLayout titleAndIcons) {
    this.rootView = rootView;
    this.alertBellImage = alertBellImage;
    this.cardviewConstraint = cardviewConstraint;
    this.horizontalStripe = horizontalStripe;
    this.imageAndNotif = imageAndNotif;
    this.notifAlertAction = notifAlertAction;
    this.notifAlertCross = notifAlertCross;
    this.notifAlertMessage = notifAlertMessage;
    this.notifAlertTitle = notifAlertTitle;
    this.notifAlertWrapper = notifAlertWrapper;
    this.senderImage = senderImage;
    this.titleAndIcons = titleAndIcons;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationAlertItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach: the root gets no parent-built layout params until it is added
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationAlertItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so a given parent only shapes layout params; attaching is done by
    // hand below and requires parent to be non-null.
    View root = inflater.inflate(R.layout.notification_alert_item, parent, false);
    if (attachToParent) {
      // The root is attached before bind, so a missing child still throws after the root is
      // already in parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationAlertItemBinding bind(@NonNull View rootView) {
    // Each lookup breaks out on the first missing view, whose id is then reported.
    int id;
    // With several views missing, only the earliest in lookup order is named; alert_bell_image is
    // checked first.
    missingId: {
      id = R.id.alert_bell_image;
      ImageView alertBellImage = ViewBindings.findChildViewById(rootView, id);
      if (alertBellImage == null) {
        break missingId;
      }

      id = R.id.cardview_constraint;
      ConstraintLayout cardviewConstraint = ViewBindings.findChildViewById(rootView, id);
      if (cardviewConstraint == null) {
        break missingId;
      }

      id = R.id.horizontal_stripe;
      View horizontalStripe = ViewBindings.findChildViewById(rootView, id);
      if (horizontalStripe == null) {
        break missingId;
      }

      id = R.id.image_and_notif;
      LinearLayout imageAndNotif = ViewBindings.findChildViewById(rootView, id);
      if (imageAndNotif == null) {
        break missingId;
      }

      id = R.id.notif_alert_action;
      TextView notifAlertAction = ViewBindings.findChildViewById(rootView, id);
      if (notifAlertAction == null) {
        break missingId;
      }

      id = R.id.notif_alert_cross;
      ImageView notifAlertCross = ViewBindings.findChildViewById(rootView, id);
      if (notifAlertCross == null) {
        break missingId;
      }

      id = R.id.notif_alert_message;
      TextView notifAlertMessage = ViewBindings.findChildViewById(rootView, id);
      if (notifAlertMessage == null) {
        break missingId;
      }

      id = R.id.notif_alert_title;
      TextView notifAlertTitle = ViewBindings.findChildViewById(rootView, id);
      if (notifAlertTitle == null) {
        break missingId;
      }

      // Taken by cast rather than by findChildViewById, which skips the view it is called on, so
      // this field can never be missing. The cast throws ClassCastException if the root is not a
      // CardView.
      CardView notifAlertWrapper = (CardView) rootView;

      id = R.id.sender_image;
      ImageView senderImage = ViewBindings.findChildViewById(rootView, id);
      if (senderImage == null) {
        break missingId;
      }

      id = R.id.title_and_icons;
      RelativeLayout titleAndIcons = ViewBindings.findChildViewById(rootView, id);
      if (titleAndIcons == null) {
        break missingId;
      }

      // The same root object is passed twice, once as rootView and once as notifAlertWrapper.
      return new NotificationAlertItemBinding((CardView) rootView, alertBellImage,
          cardviewConstraint, horizontalStripe, imageAndNotif, notifAlertAction, notifAlertCross,
          notifAlertMessage, notifAlertTitle, notifAlertWrapper, senderImage, titleAndIcons);
    }
    // Example: if only title_and_icons is absent, the nine earlier lookups pass, id stays
    // R.id.title_and_icons, and getResourceName supplies its full name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
