/*
 * Wraps the route_list_item layout, a ConstraintLayout row holding an info ImageButton, a Google
 * Maps MapView and a route-name TextView. inflate leads to bind, which fetches the three children
 * by id in turn and stops at the first missing one. That id is turned into a resource name for the
 * exception message, so a returned binding always has all three views.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.maps.MapView;

import uk.co.ixbeza.app.R;

public final class RouteListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton infoButton;

  /**
   * The binding only stores the MapView. Forwarding its lifecycle calls, such as onCreate and
   * onResume, which the Maps SDK requires, is left to the code that uses this binding.
   */
  @NonNull
  public final MapView routeMap;

  @NonNull
  public final TextView routeName;

  private RouteListItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton infoButton,
      @NonNull MapView routeMap, @NonNull TextView routeName) {
    this.rootView = rootView;
    this.infoButton = infoButton;
    this.routeMap = routeMap;
    this.routeName = routeName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RouteListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RouteListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.route_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RouteListItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.infoButton;
      ImageButton infoButton = ViewBindings.findChildViewById(rootView, id);
      if (infoButton == null) {
        break missingId;
      }

      // The order of the checks decides the message. With infoButton present but routeMap and
      // routeName both absent, it names routeMap.
      id = R.id.routeMap;
      MapView routeMap = ViewBindings.findChildViewById(rootView, id);
      if (routeMap == null) {
        break missingId;
      }

      id = R.id.routeName;
      TextView routeName = ViewBindings.findChildViewById(rootView, id);
      if (routeName == null) {
        break missingId;
      }

      return new RouteListItemBinding((ConstraintLayout) rootView, infoButton, routeMap, routeName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
