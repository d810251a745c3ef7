/*
 * Inflates the tribe code layout and binds seven of its child views (one Button and six TextViews)
 * to final fields beside a LinearLayout root. Both inflate overloads end in bind, which looks each
 * view up by id and then calls the private constructor. If any view is absent, bind throws a
 * NullPointerException naming that id, and no binding is built.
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

@SuppressWarnings("Validation")
public final class FragmentTribeCodeBinding implements ViewBinding {
  /**
   * Returned by getRoot typed as a LinearLayout, so callers can use layout-specific methods
   * without a cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button dismissButton;

  @NonNull
  public final TextView firstCode;

  @NonNull
  public final TextView fourthCode;

  @NonNull
  public final TextView secondCode;

  @NonNull
  public final TextView shareReminder;

  @NonNull
  public final TextView thirdCode;

  @NonNull
  public final TextView tribeCodeInfo;

  /**
   * bind is the only caller, and it calls only once all seven views are found, so no field is ever
   * null.
   */
  private FragmentTribeCodeBinding(@NonNull LinearLayout rootView,
      @NonNull Button dismissButton, @NonNull TextView firstCode,
      @NonNull TextView fourthCode, @NonNull TextView secondCode,
      @NonNull TextView shareReminder, @NonNull TextView thirdCode,
      @NonNull TextView tribeCodeInfo) {
    this.rootView = rootView;
    this.dismissButton = dismissButton;
    this.firstCode = firstCode;
    this.fourthCode = fourthCode;
    this.secondCode = secondCode;
    this.shareReminder = shareReminder;
    this.thirdCode = thirdCode;
    this.tribeCodeInfo = tribeCodeInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTribeCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument inflate with a null parent and false, giving a root that
    // is not attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTribeCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false here is fixed: attaching is done by hand below, so the value handed to bind is
    // always the inflated root and not the parent.
    View root = inflater.inflate(R.layout.fragment_tribe_code, parent, false);
    // A true flag with a null parent reaches addView on null, so callers asking to attach must
    // supply a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTribeCodeBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be named in the exception.
    int id;
    // Lookups run in a fixed order and each one first writes its id. A null result breaks out of
    // the block, so after a break id holds the first missing view's id, for example
    // R.id.fourthCode when the first two views are found and that one is not.
    missingId: {
      id = R.id.dismissButton;
      Button dismissButton = ViewBindings.findChildViewById(rootView, id);
      if (dismissButton == null) {
        break missingId;
      }

      id = R.id.firstCode;
      TextView firstCode = ViewBindings.findChildViewById(rootView, id);
      if (firstCode == null) {
        break missingId;
      }

      id = R.id.fourthCode;
      TextView fourthCode = ViewBindings.findChildViewById(rootView, id);
      if (fourthCode == null) {
        break missingId;
      }

      id = R.id.secondCode;
      TextView secondCode = ViewBindings.findChildViewById(rootView, id);
      if (secondCode == null) {
        break missingId;
      }

      id = R.id.shareReminder;
      TextView shareReminder = ViewBindings.findChildViewById(rootView, id);
      if (shareReminder == null) {
        break missingId;
      }

      id = R.id.thirdCode;
      TextView thirdCode = ViewBindings.findChildViewById(rootView, id);
      if (thirdCode == null) {
        break missingId;
      }

      id = R.id.tribeCodeInfo;
      TextView tribeCodeInfo = ViewBindings.findChildViewById(rootView, id);
      if (tribeCodeInfo == null) {
        break missingId;
      }

      // Casting rootView assumes the inflated layout has a LinearLayout at its root; if it does
      // not, a ClassCastException is thrown here.
      return new FragmentTribeCodeBinding((LinearLayout) rootView, dismissButton, firstCode,
          fourthCode, secondCode, shareReminder, thirdCode, tribeCodeInfo);
    }
    // Reached only through a break, with id set to the missing view. The resource name gives a
    // readable package:type/name string in the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
