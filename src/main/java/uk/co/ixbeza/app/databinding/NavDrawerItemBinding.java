/*
 * Inflates or wraps the nav_drawer_item layout and exposes typed references to its RelativeLayout
 * root and ten child views. Either inflate overload ends in bind, which resolves every child id
 * under the root and only then calls the private constructor, so each instance holds all ten
 * views. The first id not found is reported in a NullPointerException. Fields are named in
 * camelCase even where the layout ids use underscores, such as R.id.icon_parent for iconParent and
 * R.id.red_counter for redCounter.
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

public final class NavDrawerItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Public views are final and set once by the constructor, so they keep the views found at bind
   * time for the binding's whole life.
   */
  @NonNull
  public final ImageView icon;

  @NonNull
  public final RelativeLayout iconParent;

  @NonNull
  public final LinearLayout item;

  @NonNull
  public final TextView mainCounter;

  @NonNull
  public final TextView redCounter;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView txtCounter;

  @NonNull
  public final ImageView unlockButton;

  @NonNull
  public final TextView unlockMoreTextView;

  @NonNull
  public final RelativeLayout unlockMoreView;

  /**
   * Private, so bind is the only way to build an instance and no argument can be null.
   */
  private NavDrawerItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView icon,
      @NonNull RelativeLayout iconParent, @NonNull LinearLayout item, @NonNull TextView mainCounter,
      @NonNull TextView redCounter, @NonNull TextView title, @NonNull TextView txtCounter,
      @NonNull ImageView unlockButton, @NonNull TextView unlockMoreTextView,
      @NonNull RelativeLayout unlockMoreView) {
    this.rootView = rootView;
    this.icon = icon;
    this.iconParent = iconParent;
    this.item = item;
    this.mainCounter = mainCounter;
    this.redCounter = redCounter;
    this.title = title;
    this.txtCounter = txtCounter;
    this.unlockButton = unlockButton;
    this.unlockMoreTextView = unlockMoreTextView;
    this.unlockMoreView = unlockMoreView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavDrawerItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent or attaching, so the root gets no parent-built layout params until
    // it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavDrawerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here: a non-null parent only shapes the root's layout params,
    // and attaching happens by hand on the next lines. Asking to attach with a null parent fails
    // at addView.
    View root = inflater.inflate(R.layout.nav_drawer_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavDrawerItemBinding bind(@NonNull View rootView) {
    // Each lookup breaks out on the first missing view, whose id is then reported.
    int id;
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // When the layout id changes, the id here must change with it, since the camelCase field
      // name does not show the underscored id.
      id = R.id.icon_parent;
      RelativeLayout iconParent = ViewBindings.findChildViewById(rootView, id);
      if (iconParent == null) {
        break missingId;
      }

      id = R.id.item;
      LinearLayout item = ViewBindings.findChildViewById(rootView, id);
      if (item == null) {
        break missingId;
      }

      id = R.id.mainCounter;
      TextView mainCounter = ViewBindings.findChildViewById(rootView, id);
      if (mainCounter == null) {
        break missingId;
      }

      id = R.id.red_counter;
      TextView redCounter = ViewBindings.findChildViewById(rootView, id);
      if (redCounter == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.txtCounter;
      TextView txtCounter = ViewBindings.findChildViewById(rootView, id);
      if (txtCounter == null) {
        break missingId;
      }

      id = R.id.unlockButton;
      ImageView unlockButton = ViewBindings.findChildViewById(rootView, id);
      if (unlockButton == null) {
        break missingId;
      }

      id = R.id.unlockMoreTextView;
      TextView unlockMoreTextView = ViewBindings.findChildViewById(rootView, id);
      if (unlockMoreTextView == null) {
        break missingId;
      }

      id = R.id.unlockMoreView;
      RelativeLayout unlockMoreView = ViewBindings.findChildViewById(rootView, id);
      if (unlockMoreView == null) {
        break missingId;
      }

      // Requires the bound root to be a RelativeLayout, or the cast throws before the instance is
      // built.
      return new NavDrawerItemBinding((RelativeLayout) rootView, icon, iconParent, item, mainCounter,
          redCounter, title, txtCounter, unlockButton, unlockMoreTextView, unlockMoreView);
    }
    // Example: if only unlockButton is missing, the seven earlier lookups pass and id stays
    // R.id.unlockButton, whose full resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
