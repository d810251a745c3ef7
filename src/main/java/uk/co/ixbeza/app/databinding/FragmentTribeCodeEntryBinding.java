/*
 * Inflates the tribe code entry layout and binds four of its views to final fields, one of them
 * the app's own PinEntryEditText. inflate feeds the inflated root into bind, which finds each view
 * by id and hands them to the private constructor. A missing view stops bind with a
 * NullPointerException that names the view's resource id.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.ui.custom.PinEntryEditText;

@SuppressWarnings("Validation")
public final class FragmentTribeCodeEntryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button captainButton;

  @NonNull
  public final TextView captainInfo;

  @NonNull
  public final LinearLayout captainView;

  /**
   * Its id resource is txt_pin_entry, with underscores, though the field name is camel case. The
   * view found under that id must be a PinEntryEditText.
   */
  @NonNull
  public final PinEntryEditText txtPinEntry;

  /**
   * Only bind calls this, and only after all four lookups have returned views.
   */
  private FragmentTribeCodeEntryBinding(@NonNull LinearLayout rootView,
      @NonNull Button captainButton, @NonNull TextView captainInfo,
      @NonNull LinearLayout captainView, @NonNull PinEntryEditText txtPinEntry) {
    this.rootView = rootView;
    this.captainButton = captainButton;
    this.captainInfo = captainInfo;
    this.captainView = captainView;
    this.txtPinEntry = txtPinEntry;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTribeCodeEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTribeCodeEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always left to the step below, so bind gets the layout's own root even when a
    // parent is given.
    View root = inflater.inflate(R.layout.fragment_tribe_code_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTribeCodeEntryBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be named in the exception.
    int id;
    // Of the four lookups, the first to return null breaks out with id still set to that view. For
    // example, a layout lacking captainView leaves id at R.id.captainView, and txt_pin_entry is
    // never searched for.
    missingId: {
      id = R.id.captainButton;
      Button captainButton = ViewBindings.findChildViewById(rootView, id);
      if (captainButton == null) {
        break missingId;
      }

      id = R.id.captainInfo;
      TextView captainInfo = ViewBindings.findChildViewById(rootView, id);
      if (captainInfo == null) {
        break missingId;
      }

      id = R.id.captainView;
      LinearLayout captainView = ViewBindings.findChildViewById(rootView, id);
      if (captainView == null) {
        break missingId;
      }

      id = R.id.txt_pin_entry;
      // The lookup is generic, so the result is used as a PinEntryEditText with no explicit cast
      // written here.
      PinEntryEditText txtPinEntry = ViewBindings.findChildViewById(rootView, id);
      if (txtPinEntry == null) {
        break missingId;
      }

      // The cast requires a LinearLayout at the layout's root.
      return new FragmentTribeCodeEntryBinding((LinearLayout) rootView, captainButton, captainInfo,
          captainView, txtPinEntry);
    }
    // Only a break from the block above gets here; the name in the message comes from the id left
    // by the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
