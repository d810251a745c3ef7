/*
 * Wraps the settings_item layout, a RelativeLayout root with two TextViews and an ImageView. bind
 * looks up custom, icon and name by id and throws a NullPointerException for the first one
 * missing. It then fills wrapper from the root itself, so wrapper and getRoot return the same
 * object. Both inflate overloads end in bind.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class SettingsItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView custom;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView name;

  /**
   * bind assigns the root view here rather than looking up a child, so changing this view's layout
   * params or visibility changes the whole item.
   */
  @NonNull
  public final RelativeLayout wrapper;

  private SettingsItemBinding(@NonNull RelativeLayout rootView, @NonNull TextView custom,
      @NonNull ImageView icon, @NonNull TextView name, @NonNull RelativeLayout wrapper) {
    this.rootView = rootView;
    this.custom = custom;
    this.icon = icon;
    this.name = name;
    this.wrapper = wrapper;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settings_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.custom;
      TextView custom = ViewBindings.findChildViewById(rootView, id);
      if (custom == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // This is taken from the root after the lookups, not before. A root that is not a
      // RelativeLayout therefore fails only here, with ClassCastException, once all three children
      // have been found.
      RelativeLayout wrapper = (RelativeLayout) rootView;

      return new SettingsItemBinding((RelativeLayout) rootView, custom, icon, name, wrapper);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
