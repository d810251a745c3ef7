/*
 * Inflates or wraps the nav_header_main layout and exposes typed references to its RelativeLayout
 * root and seven child views. Both inflate overloads funnel into bind, which resolves each id
 * under the root in order and builds an instance only once all are found. Otherwise it throws
 * naming the first missing id.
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

public final class NavHeaderMainBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Public views are final and assigned once, so they stay tied to the hierarchy bind searched.
   */
  @NonNull
  public final ImageView blurredImage;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final TextView navPoints;

  @NonNull
  public final ImageView teamImage;

  @NonNull
  public final TextView teamName;

  /**
   * Typed as plain View, so the layout may use any widget under this id without breaking the
   * lookup.
   */
  @NonNull
  public final View tribeDivider;

  @NonNull
  public final TextView tribeName;

  private NavHeaderMainBinding(@NonNull RelativeLayout rootView, @NonNull ImageView blurredImage,
      @NonNull LinearLayout header, @NonNull TextView navPoints, @NonNull ImageView teamImage,
      @NonNull TextView teamName, @NonNull View tribeDivider, @NonNull TextView tribeName) {
    this.rootView = rootView;
    this.blurredImage = blurredImage;
    this.header = header;
    this.navPoints = navPoints;
    this.teamImage = teamImage;
    this.teamName = teamName;
    this.tribeDivider = tribeDivider;
    this.tribeName = tribeName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavHeaderMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach, so the root has no parent-built layout params until it is
    // added elsewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavHeaderMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; adding the root is done by hand, and attaching
    // with a null parent throws at addView.
    View root = inflater.inflate(R.layout.nav_header_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing child throws with the root already inside parent.
    return bind(root);
  }

  @NonNull
  public static NavHeaderMainBinding bind(@NonNull View rootView) {
    // Each lookup breaks out on the first missing view, whose id is then reported.
    int id;
    missingId: {
      id = R.id.blurredImage;
      ImageView blurredImage = ViewBindings.findChildViewById(rootView, id);
      if (blurredImage == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.navPoints;
      TextView navPoints = ViewBindings.findChildViewById(rootView, id);
      if (navPoints == null) {
        break missingId;
      }

      id = R.id.teamImage;
      ImageView teamImage = ViewBindings.findChildViewById(rootView, id);
      if (teamImage == null) {
        break missingId;
      }

      id = R.id.teamName;
      TextView teamName = ViewBindings.findChildViewById(rootView, id);
      if (teamName == null) {
        break missingId;
      }

      id = R.id.tribeDivider;
      View tribeDivider = ViewBindings.findChildViewById(rootView, id);
      if (tribeDivider == null) {
        break missingId;
      }

      id = R.id.tribeName;
      TextView tribeName = ViewBindings.findChildViewById(rootView, id);
      if (tribeName == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded; the root must be a RelativeLayout or the
      // cast throws.
      return new NavHeaderMainBinding((RelativeLayout) rootView, blurredImage, header, navPoints,
          teamImage, teamName, tribeDivider, tribeName);
    }
    // Example: if only tribeName is absent, the six lookups before it succeed, id stays
    // R.id.tribeName, and its full resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
