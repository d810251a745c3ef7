/*
 * Inflates the unlock layout and binds six views (two buttons, two LinearLayouts and two
 * TextViews) to final fields beside a RelativeLayout root. inflate passes the inflated root to
 * bind. bind finds each view by id in a fixed order and only then calls the private constructor. A
 * missing view ends bind with a NullPointerException that names its id, so no binding exists with
 * a null field.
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

@SuppressWarnings("Validation")
public final class FragmentUnlockBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnLater;

  /**
   * An ImageButton rather than a Button, so the view behind this id must be an ImageButton.
   */
  @NonNull
  public final ImageButton btnOpenMap;

  /**
   * This field and splitterHairline are both LinearLayouts found by their own ids, not the root.
   */
  @NonNull
  public final LinearLayout laterButtonContainer;

  @NonNull
  public final LinearLayout splitterHairline;

  @NonNull
  public final TextView txtChallengeText;

  @NonNull
  public final TextView txtMapUnlockMessage;

  /**
   * Only bind calls this, after all six lookups have succeeded.
   */
  private FragmentUnlockBinding(@NonNull RelativeLayout rootView, @NonNull Button btnLater,
      @NonNull ImageButton btnOpenMap, @NonNull LinearLayout laterButtonContainer,
      @NonNull LinearLayout splitterHairline, @NonNull TextView txtChallengeText,
      @NonNull TextView txtMapUnlockMessage) {
    this.rootView = rootView;
    this.btnLater = btnLater;
    this.btnOpenMap = btnOpenMap;
    this.laterButtonContainer = laterButtonContainer;
    this.splitterHairline = splitterHairline;
    this.txtChallengeText = txtChallengeText;
    this.txtMapUnlockMessage = txtMapUnlockMessage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUnlockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUnlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, so the returned view is the layout's root even
    // when a parent is supplied. The parent is then only used for layout parameters and for the
    // manual attach below.
    View root = inflater.inflate(R.layout.fragment_unlock, parent, false);
    // A true flag needs a non-null parent, since addView is then called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUnlockBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be named in the exception.
    int id;
    // Each lookup sets id first, and a null result breaks out with id still naming that view. If
    // btnLater is present but btnOpenMap is missing, the message names btnOpenMap and the four
    // later lookups are skipped.
    missingId: {
      id = R.id.btnLater;
      Button btnLater = ViewBindings.findChildViewById(rootView, id);
      if (btnLater == null) {
        break missingId;
      }

      id = R.id.btnOpenMap;
      ImageButton btnOpenMap = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenMap == null) {
        break missingId;
      }

      id = R.id.laterButtonContainer;
      LinearLayout laterButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (laterButtonContainer == null) {
        break missingId;
      }

      id = R.id.splitterHairline;
      LinearLayout splitterHairline = ViewBindings.findChildViewById(rootView, id);
      if (splitterHairline == null) {
        break missingId;
      }

      id = R.id.txtChallengeText;
      TextView txtChallengeText = ViewBindings.findChildViewById(rootView, id);
      if (txtChallengeText == null) {
        break missingId;
      }

      id = R.id.txtMapUnlockMessage;
      TextView txtMapUnlockMessage = ViewBindings.findChildViewById(rootView, id);
      if (txtMapUnlockMessage == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout; any other root type throws
      // ClassCastException instead of the missing-view error.
      return new FragmentUnlockBinding((RelativeLayout) rootView, btnLater, btnOpenMap,
          laterButtonContainer, splitterHairline, txtChallengeText, txtMapUnlockMessage);
    }
    // Only reached through a break; getResourceName gives the package:type/name form of the id
    // still held.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
