/*
 * Binds fragment_message_list: a filter ToggleButton, an empty-state TextView, two ListViews
 * (messagesList and managerMessagesList), a new-message ImageView, and a title with its container.
 * Unlike every other field, messageListParent is not looked up: it is the root view itself, so
 * getRoot and messageListParent return the same object. Either inflate overload parses the layout
 * detached and passes the root to bind. bind checks the seven child IDs in a fixed order and
 * throws a NullPointerException naming the first one missing.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class FragmentMessageListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ToggleButton btnToggleMessagesFilter;

  @NonNull
  public final TextView empty;

  @NonNull
  public final ListView managerMessagesList;

  /**
   * The same object as rootView; bind takes it from the root instead of searching by ID.
   */
  @NonNull
  public final LinearLayout messageListParent;

  @NonNull
  public final ListView messagesList;

  @NonNull
  public final ImageView newMessage;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout titleContainer;

  private FragmentMessageListBinding(@NonNull LinearLayout rootView,
      @NonNull ToggleButton btnToggleMessagesFilter, @NonNull TextView empty,
      @NonNull ListView managerMessagesList, @NonNull LinearLayout messageListParent,
      @NonNull ListView messagesList, @NonNull ImageView newMessage, @NonNull TextView title,
      @NonNull LinearLayout titleContainer) {
    this.rootView = rootView;
    this.btnToggleMessagesFilter = btnToggleMessagesFilter;
    this.empty = empty;
    this.managerMessagesList = managerMessagesList;
    this.messageListParent = messageListParent;
    this.messagesList = messagesList;
    this.newMessage = newMessage;
    this.title = title;
    this.titleContainer = titleContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMessageListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMessageListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root; a true attachToParent needs a
    // non-null parent for addView.
    View root = inflater.inflate(R.layout.fragment_message_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMessageListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in this order; if both empty and title are missing, for example, the message
      // names empty.
      id = R.id.btnToggleMessagesFilter;
      ToggleButton btnToggleMessagesFilter = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleMessagesFilter == null) {
        break missingId;
      }

      id = R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.managerMessagesList;
      ListView managerMessagesList = ViewBindings.findChildViewById(rootView, id);
      if (managerMessagesList == null) {
        break missingId;
      }

      // The root itself serves as messageListParent, so there is no lookup or null check here, id
      // is left unchanged, and a later failure never reports this view. The cast also runs here,
      // before the remaining lookups, so a root that is not a LinearLayout throws
      // ClassCastException at this point.
      LinearLayout messageListParent = (LinearLayout) rootView;

      id = R.id.messagesList;
      // managerMessagesList and messagesList are separate IDs checked one after the other, so the
      // message tells which of the two lists is absent.
      ListView messagesList = ViewBindings.findChildViewById(rootView, id);
      if (messagesList == null) {
        break missingId;
      }

      id = R.id.newMessage;
      ImageView newMessage = ViewBindings.findChildViewById(rootView, id);
      if (newMessage == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.titleContainer;
      LinearLayout titleContainer = ViewBindings.findChildViewById(rootView, id);
      if (titleContainer == null) {
        break missingId;
      }

      // The root is cast again; it is the same reference already stored as messageListParent.
      return new FragmentMessageListBinding((LinearLayout) rootView, btnToggleMessagesFilter, empty,
          managerMessagesList, messageListParent, messagesList, newMessage, title, titleContainer);
    }
    // getResourceName gives the readable "package:type/entry" form of the failed ID, and throws
    // Resources.NotFoundException for an ID that rootView's resources do not know.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
