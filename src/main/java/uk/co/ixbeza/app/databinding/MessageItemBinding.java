/*
 * Inflates or wraps the message_item layout and exposes typed references to its RelativeLayout
 * root and seventeen child views. Both inflate overloads end in bind, which looks each child id up
 * under the root. It then either builds an instance through the private constructor or throws
 * naming the first id it could not find. Construction happens only after every lookup succeeds, so
 * no instance ever holds a null view. Many ids come in pairs differing by a Sent suffix; each half
 * is looked up on its own, so the layout must contain both.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class MessageItemBinding implements ViewBinding {
  /**
   * Kept private and handed out through getRoot, which returns it with its RelativeLayout type
   * rather than as a plain View.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Every public view field is final and set once by the constructor, so a binding keeps the views
   * bind found even if the hierarchy later changes.
   */
  @NonNull
  public final ImageView imgMarker;

  @NonNull
  public final ImageView imgNotifTypeSent;

  @NonNull
  public final ImageView imgTeamImage;

  @NonNull
  public final LinearLayout notifText;

  @NonNull
  public final LinearLayout notifTextSent;

  @NonNull
  public final RelativeLayout receivedMessage;

  @NonNull
  public final RelativeLayout sentMessage;

  @NonNull
  public final RelativeLayout teamIcon;

  @NonNull
  public final RelativeLayout teamIconSent;

  @NonNull
  public final LinearLayout timeBar;

  @NonNull
  public final LinearLayout timeBarSent;

  @NonNull
  public final TextView txtMessage;

  @NonNull
  public final TextView txtMessageSent;

  @NonNull
  public final TextView txtTeamName;

  @NonNull
  public final TextView txtTeamNameSent;

  @NonNull
  public final TextView txtTime;

  @NonNull
  public final TextView txtTimeSent;

  /**
   * Private so that only bind creates instances, meaning every argument came from a successful
   * lookup.
   */
  private MessageItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imgMarker,
      @NonNull ImageView imgNotifTypeSent, @NonNull ImageView imgTeamImage,
      @NonNull LinearLayout notifText, @NonNull LinearLayout notifTextSent,
      @NonNull RelativeLayout receivedMessage, @NonNull RelativeLayout sentMessage,
      @NonNull RelativeLayout teamIcon, @NonNull RelativeLayout teamIconSent,
      @NonNull LinearLayout timeBar, @NonNull LinearLayout timeBarSent,
      @NonNull TextView txtMessage, @NonNull TextView txtMessageSent,
      @NonNull TextView txtTeamName, @NonNull TextView txtTeamNameSent,
      @NonNull TextView txtTime, @NonNull TextView txtTimeSent) {
    this.rootView = rootView;
    this.imgMarker = imgMarker;
    this.imgNotifTypeSent = imgNotifTypeSent;
    this.imgTeamImage = imgTeamImage;
    this.notifText = notifText;
    this.notifTextSent = notifTextSent;
    this.receivedMessage = receivedMessage;
    this.sentMessage = sentMessage;
    this.teamIcon = teamIcon;
    this.teamIconSent = teamIconSent;
    this.timeBar = timeBar;
    this.timeBarSent = timeBarSent;
    this.txtMessage = txtMessage;
    this.txtMessageSent = txtMessageSent;
    this.txtTeamName = txtTeamName;
    this.txtTeamNameSent = txtTeamNameSent;
    this.txtTime = txtTime;
    this.txtTimeSent = txtTimeSent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to build the root's layout params from, and passing
    // false means parent is never dereferenced.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent supplies layout params for the root while attachToRoot stays false; attaching
    // is done by hand below. Passing true with a null parent makes the addView call throw a
    // NullPointerException.
    View root = inflater.inflate(R.layout.message_item, parent, false);
    if (attachToParent) {
      // The root joins parent before bind runs, so if a child is missing the exception comes after
      // the root is already attached.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageItemBinding bind(@NonNull View rootView) {
    // Each lookup breaks out on the first missing view, whose id is then reported.
    int id;
    // Lookups run in a fixed order, so when several views are missing only the earliest is named:
    // with imgMarker and txtTime both absent, the message names imgMarker.
    missingId: {
      id = R.id.imgMarker;
      // findChildViewById searches below the root, skipping the root itself, and returns null
      // instead of throwing when nothing matches.
      ImageView imgMarker = ViewBindings.findChildViewById(rootView, id);
      if (imgMarker == null) {
        break missingId;
      }

      id = R.id.imgNotifTypeSent;
      ImageView imgNotifTypeSent = ViewBindings.findChildViewById(rootView, id);
      if (imgNotifTypeSent == null) {
        break missingId;
      }

      id = R.id.imgTeamImage;
      ImageView imgTeamImage = ViewBindings.findChildViewById(rootView, id);
      if (imgTeamImage == null) {
        break missingId;
      }

      id = R.id.notifText;
      LinearLayout notifText = ViewBindings.findChildViewById(rootView, id);
      if (notifText == null) {
        break missingId;
      }

      id = R.id.notifTextSent;
      LinearLayout notifTextSent = ViewBindings.findChildViewById(rootView, id);
      if (notifTextSent == null) {
        break missingId;
      }

      id = R.id.receivedMessage;
      RelativeLayout receivedMessage = ViewBindings.findChildViewById(rootView, id);
      if (receivedMessage == null) {
        break missingId;
      }

      id = R.id.sentMessage;
      RelativeLayout sentMessage = ViewBindings.findChildViewById(rootView, id);
      if (sentMessage == null) {
        break missingId;
      }

      id = R.id.teamIcon;
      RelativeLayout teamIcon = ViewBindings.findChildViewById(rootView, id);
      if (teamIcon == null) {
        break missingId;
      }

      id = R.id.teamIconSent;
      RelativeLayout teamIconSent = ViewBindings.findChildViewById(rootView, id);
      if (teamIconSent == null) {
        break missingId;
      }

      id = R.id.timeBar;
      LinearLayout timeBar = ViewBindings.findChildViewById(rootView, id);
      if (timeBar == null) {
        break missingId;
      }

      id = R.id.timeBarSent;
      LinearLayout timeBarSent = ViewBindings.findChildViewById(rootView, id);
      if (timeBarSent == null) {
        break missingId;
      }

      id = R.id.txtMessage;
      TextView txtMessage = ViewBindings.findChildViewById(rootView, id);
      if (txtMessage == null) {
        break missingId;
      }

      id = R.id.txtMessageSent;
      TextView txtMessageSent = ViewBindings.findChildViewById(rootView, id);
      if (txtMessageSent == null) {
        break missingId;
      }

      id = R.id.txtTeamName;
      TextView txtTeamName = ViewBindings.findChildViewById(rootView, id);
      if (txtTeamName == null) {
        break missingId;
      }

      id = R.id.txtTeamNameSent;
      TextView txtTeamNameSent = ViewBindings.findChildViewById(rootView, id);
      if (txtTeamNameSent == null) {
        break missingId;
      }

      id = R.id.txtTime;
      TextView txtTime = ViewBindings.findChildViewById(rootView, id);
      if (txtTime == null) {
        break missingId;
      }

      id = R.id.txtTimeSent;
      TextView txtTimeSent = ViewBindings.findChildViewById(rootView, id);
      if (txtTimeSent == null) {
        break missingId;
      }

      // The cast needs the view passed to bind to be a RelativeLayout; any other root throws
      // ClassCastException here instead of the missing-view error.
      return new MessageItemBinding((RelativeLayout) rootView, imgMarker, imgNotifTypeSent,
          imgTeamImage, notifText, notifTextSent, receivedMessage, sentMessage, teamIcon,
          teamIconSent, timeBar, timeBarSent, txtMessage, txtMessageSent, txtTeamName,
          txtTeamNameSent, txtTime, txtTimeSent);
    }
    // Example: if only txtTime is absent, the fifteen lookups before it succeed and id is left at
    // R.id.txtTime. getResourceName then expands it to its package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
