/*
 * Gives typed access to the RelativeLayout root of the fragment_gm_message_points layout and its
 * nine required children: two labels, message and points text fields, send and submit buttons, a
 * toggle, a checkbox and a linear container. Instances come only from bind, reached directly or
 * through inflate. bind resolves each child id in field order and throws on the first one absent,
 * so every field of a returned binding is non-null.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class FragmentGmMessagePointsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView adjustPoints;

  @NonNull
  public final ToggleButton btnAddToggle;

  @NonNull
  public final Button buttonSendMessage;

  @NonNull
  public final CheckBox chkAcknowledgeRequired;

  @NonNull
  public final EditText editMessage;

  /**
   * editPoints is a LinearLayout container while etPoints is the EditText; the similar names refer
   * to different view types.
   */
  @NonNull
  public final LinearLayout editPoints;

  @NonNull
  public final EditText etPoints;

  /**
   * sendMessage is a TextView, separate from the buttonSendMessage Button.
   */
  @NonNull
  public final TextView sendMessage;

  @NonNull
  public final Button submitPoints;

  private FragmentGmMessagePointsBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView adjustPoints, @NonNull ToggleButton btnAddToggle,
      @NonNull Button buttonSendMessage, @NonNull CheckBox chkAcknowledgeRequired,
      @NonNull EditText editMessage, @NonNull LinearLayout editPoints, @NonNull EditText etPoints,
      @NonNull TextView sendMessage, @NonNull Button submitPoints) {
    this.rootView = rootView;
    this.adjustPoints = adjustPoints;
    this.btnAddToggle = btnAddToggle;
    this.buttonSendMessage = buttonSendMessage;
    this.chkAcknowledgeRequired = chkAcknowledgeRequired;
    this.editMessage = editMessage;
    this.editPoints = editPoints;
    this.etPoints = etPoints;
    this.sendMessage = sendMessage;
    this.submitPoints = submitPoints;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGmMessagePointsBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and no attach; the caller places getRoot() into the
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGmMessagePointsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent only for layout params; attaching here would return the parent, not the root
    // that bind needs.
    View root = inflater.inflate(R.layout.fragment_gm_message_points, parent, false);
    // addView on a null parent fails, so attachToParent set to true requires a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGmMessagePointsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.adjustPoints;
      TextView adjustPoints = ViewBindings.findChildViewById(rootView, id);
      if (adjustPoints == null) {
        break missingId;
      }

      // The id is btn_add_toggle while the field is btnAddToggle; the lookup uses the id, so
      // renaming the field alone does not change which view is found.
      id = R.id.btn_add_toggle;
      ToggleButton btnAddToggle = ViewBindings.findChildViewById(rootView, id);
      if (btnAddToggle == null) {
        break missingId;
      }

      id = R.id.buttonSendMessage;
      Button buttonSendMessage = ViewBindings.findChildViewById(rootView, id);
      if (buttonSendMessage == null) {
        break missingId;
      }

      id = R.id.chkAcknowledgeRequired;
      CheckBox chkAcknowledgeRequired = ViewBindings.findChildViewById(rootView, id);
      if (chkAcknowledgeRequired == null) {
        break missingId;
      }

      id = R.id.editMessage;
      EditText editMessage = ViewBindings.findChildViewById(rootView, id);
      if (editMessage == null) {
        break missingId;
      }

      id = R.id.editPoints;
      LinearLayout editPoints = ViewBindings.findChildViewById(rootView, id);
      if (editPoints == null) {
        break missingId;
      }

      id = R.id.etPoints;
      EditText etPoints = ViewBindings.findChildViewById(rootView, id);
      if (etPoints == null) {
        break missingId;
      }

      id = R.id.sendMessage;
      TextView sendMessage = ViewBindings.findChildViewById(rootView, id);
      if (sendMessage == null) {
        break missingId;
      }

      id = R.id.submitPoints;
      Button submitPoints = ViewBindings.findChildViewById(rootView, id);
      if (submitPoints == null) {
        break missingId;
      }

      // The cast expects a RelativeLayout root; another root type fails here with
      // ClassCastException even though all nine children were found.
      return new FragmentGmMessagePointsBinding((RelativeLayout) rootView, adjustPoints, btnAddToggle,
          buttonSendMessage, chkAcknowledgeRequired, editMessage, editPoints, etPoints, sendMessage,
          submitPoints);
    }
    // id still holds the value set just before the failed check. For example, if adjustPoints
    // through chkAcknowledgeRequired were found but editMessage was not, it holds editMessage's
    // id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
