/*
 * Binds the views of the fragment_live_prompt layout to typed, final fields, so callers can reach
 * the two buttons, the headers, the task-type area, the player list and the seconds read-out
 * without doing their own lookups. An instance comes from one of two places: either inflate
 * overload, which parses the layout and passes the resulting root to bind, or a direct call to
 * bind on a view already inflated from this layout. bind resolves all thirteen child IDs in a
 * fixed order and builds the instance only when every one is found. Otherwise it throws, naming
 * the first ID that is missing.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class FragmentLivePromptBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot; typed as RelativeLayout because bind casts
   * the root to that class before storing it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnOkay;

  @NonNull
  public final LinearLayout controls;

  @NonNull
  public final TextView getReadyHeader;

  @NonNull
  public final TextView getReadySubtitle;

  @NonNull
  public final TextView header;

  @NonNull
  public final TextView liveTaskTypeLabel;

  @NonNull
  public final RelativeLayout liveTaskTypeView;

  @NonNull
  public final LinearLayout playerListView;

  @NonNull
  public final TextView playersHeaderLabel;

  @NonNull
  public final LinearLayout splitterHairline;

  @NonNull
  public final TextView txtSeconds;

  @NonNull
  public final TextView txtSecondsValue;

  /**
   * Private so that instances come only from bind, which passes views it has already checked for
   * null.
   */
  private FragmentLivePromptBinding(@NonNull RelativeLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnOkay, @NonNull LinearLayout controls,
      @NonNull TextView getReadyHeader, @NonNull TextView getReadySubtitle,
      @NonNull TextView header, @NonNull TextView liveTaskTypeLabel,
      @NonNull RelativeLayout liveTaskTypeView, @NonNull LinearLayout playerListView,
      @NonNull TextView playersHeaderLabel, @NonNull LinearLayout splitterHairline,
      @NonNull TextView txtSeconds, @NonNull TextView txtSecondsValue) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOkay = btnOkay;
    this.controls = controls;
    this.getReadyHeader = getReadyHeader;
    this.getReadySubtitle = getReadySubtitle;
    this.header = header;
    this.liveTaskTypeLabel = liveTaskTypeLabel;
    this.liveTaskTypeView = liveTaskTypeView;
    this.playerListView = playerListView;
    this.playersHeaderLabel = playersHeaderLabel;
    this.splitterHairline = splitterHairline;
    this.txtSeconds = txtSeconds;
    this.txtSecondsValue = txtSecondsValue;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the inflater has no container from which to build the root's layout
   * parameters, and nothing is attached.
   */
  @NonNull
  public static FragmentLivePromptBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLivePromptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so the inflater returns the layout root itself rather than
    // the parent; attaching is then done by hand below.
    View root = inflater.inflate(R.layout.fragment_live_prompt, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws NullPointerException;
    // when it is false, parent only supplies layout parameters.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLivePromptBinding bind(@NonNull View rootView) {
    // Holds the ID currently being looked up, so after a break it still names the view that was
    // not found.
    int id;
    // Labelled block: any failed lookup breaks out to the error path after it, and the block can
    // only finish normally through its return.
    missingId: {
      // Lookups run in this order, so when several views are missing only the first is reported;
      // if both btnOkay and header are absent, the message names btnOkay.
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnOkay;
      Button btnOkay = ViewBindings.findChildViewById(rootView, id);
      if (btnOkay == null) {
        break missingId;
      }

      id = R.id.controls;
      LinearLayout controls = ViewBindings.findChildViewById(rootView, id);
      if (controls == null) {
        break missingId;
      }

      id = R.id.getReadyHeader;
      TextView getReadyHeader = ViewBindings.findChildViewById(rootView, id);
      if (getReadyHeader == null) {
        break missingId;
      }

      id = R.id.getReadySubtitle;
      TextView getReadySubtitle = ViewBindings.findChildViewById(rootView, id);
      if (getReadySubtitle == null) {
        break missingId;
      }

      id = R.id.header;
      TextView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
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

      id = R.id.playerListView;
      LinearLayout playerListView = ViewBindings.findChildViewById(rootView, id);
      if (playerListView == null) {
        break missingId;
      }

      id = R.id.playersHeaderLabel;
      TextView playersHeaderLabel = ViewBindings.findChildViewById(rootView, id);
      if (playersHeaderLabel == null) {
        break missingId;
      }

      id = R.id.splitter_hairline;
      LinearLayout splitterHairline = ViewBindings.findChildViewById(rootView, id);
      if (splitterHairline == null) {
        break missingId;
      }

      id = R.id.txtSeconds;
      TextView txtSeconds = ViewBindings.findChildViewById(rootView, id);
      if (txtSeconds == null) {
        break missingId;
      }

      id = R.id.txtSecondsValue;
      TextView txtSecondsValue = ViewBindings.findChildViewById(rootView, id);
      if (txtSecondsValue == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a RelativeLayout, for example a view inflated
      // from another layout.
      return new FragmentLivePromptBinding((RelativeLayout) rootView, btnCancel, btnOkay, controls,
          getReadyHeader, getReadySubtitle, header, liveTaskTypeLabel, liveTaskTypeView,
          playerListView, playersHeaderLabel, splitterHairline, txtSeconds, txtSecondsValue);
    }
    // getResourceName turns the numeric ID into a readable "package:type/entry" name for the
    // message; it throws Resources.NotFoundException if rootView's resources do not know the ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
