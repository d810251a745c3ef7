/*
 * Holds typed references to the views of the activity_access layout so callers need not look each
 * one up. Both inflate overloads build the view tree and pass its root to bind. bind finds each
 * child by id and stops at the first required one that is absent. Otherwise it stores every result
 * in the final fields through the private constructor. Three of the fields may hold null; the
 * others are non-null in any instance that exists.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class ActivityAccessBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final Button btnNext;

  /**
   * Can be null in a valid binding, as can linearLayout and orTv, because bind records whatever
   * the lookup returns without checking it, so callers must test for null before use.
   */
  @Nullable
  public final LinearLayout btnStartScanner;

  @NonNull
  public final EditText gameCodeEditText;

  @Nullable
  public final LinearLayout linearLayout;

  @Nullable
  public final TextView orTv;

  /**
   * This is not a child lookup; bind stores the root view itself here, so this is the same object
   * getRoot returns.
   */
  @NonNull
  public final View rlBackground;

  @NonNull
  public final TextView versionCode;

  private ActivityAccessBinding(@NonNull View rootView, @NonNull Button btnNext,
      @Nullable LinearLayout btnStartScanner, @NonNull EditText gameCodeEditText,
      @Nullable LinearLayout linearLayout, @Nullable TextView orTv, @NonNull View rlBackground,
      @NonNull TextView versionCode) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.btnStartScanner = btnStartScanner;
    this.gameCodeEditText = gameCodeEditText;
    this.linearLayout = linearLayout;
    this.orTv = orTv;
    this.rlBackground = rlBackground;
    this.versionCode = versionCode;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAccessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed but attachToRoot is false, so the parent supplies layout parameters
    // while the root stays detached; the addView below attaches it only when asked.
    View root = inflater.inflate(R.layout.activity_access, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAccessBinding bind(@NonNull View rootView) {
    // Scanner button, linear layout and "or" label are optional in some layout variants.
    int id;
    // Each lookup writes its id into id before the null check, so a break leaves id naming the
    // first required view that was absent; the optional lookups also set id but never break.
    missingId: {
      id = R.id.btnNext;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btnStartScanner;
      LinearLayout btnStartScanner = ViewBindings.findChildViewById(rootView, id);

      id = R.id.gameCodeEditText;
      EditText gameCodeEditText = ViewBindings.findChildViewById(rootView, id);
      if (gameCodeEditText == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);

      id = R.id.orTv;
      TextView orTv = ViewBindings.findChildViewById(rootView, id);

      View rlBackground = rootView;

      id = R.id.versionCode;
      TextView versionCode = ViewBindings.findChildViewById(rootView, id);
      if (versionCode == null) {
        break missingId;
      }

      return new ActivityAccessBinding(rootView, btnNext, btnStartScanner, gameCodeEditText,
          linearLayout, orTv, rlBackground, versionCode);
    }
    // For example, if btnNext exists but gameCodeEditText does not, id still holds
    // R.id.gameCodeEditText, and getResourceName turns it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
