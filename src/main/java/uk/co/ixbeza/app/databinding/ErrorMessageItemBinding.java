/*
 * Binds the error_message_item layout, a FrameLayout root wrapping one required TextView,
 * errorMessageTv. inflate builds and optionally attaches the tree. bind looks up the text view
 * among the root's descendants and throws a NullPointerException with its resource name when it is
 * absent.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class ErrorMessageItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView errorMessageTv;

  private ErrorMessageItemBinding(@NonNull FrameLayout rootView, @NonNull TextView errorMessageTv) {
    this.rootView = rootView;
    this.errorMessageTv = errorMessageTv;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ErrorMessageItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ErrorMessageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.error_message_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ErrorMessageItemBinding bind(@NonNull View rootView) {
    // The generic lookup result is cast to TextView on assignment, so a view with this id that is
    // not a TextView throws ClassCastException instead of the missing-view error.
    TextView errorMessageTv = ViewBindings.findChildViewById(rootView, R.id.errorMessageTv);
    if (errorMessageTv == null) {
      String missingId = rootView.getResources().getResourceName(R.id.errorMessageTv);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast requires the layout root to be a FrameLayout.
    return new ErrorMessageItemBinding((FrameLayout) rootView, errorMessageTv);
  }
}
