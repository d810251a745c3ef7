/*
 * Binds the four required views of the fragment_licensee_map layout, one of them a CustomMap,
 * beneath a FrameLayout root. inflate builds the tree and defers to bind. Bind looks the views up
 * in order and fails with a NullPointerException naming the first id it cannot find.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.ui.custom.CustomMap;

public final class FragmentLicenseeMapBinding implements ViewBinding {
  /**
   * This root is returned by getRoot. Bind casts it to FrameLayout only after the four lookups
   * succeed.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CustomMap customMap;

  @NonNull
  public final ImageView miniMap;

  @NonNull
  public final RelativeLayout miniMapView;

  @NonNull
  public final ImageView miniMapWindowIndicator;

  private FragmentLicenseeMapBinding(@NonNull FrameLayout rootView,
      @NonNull CustomMap customMap, @NonNull ImageView miniMap,
      @NonNull RelativeLayout miniMapView, @NonNull ImageView miniMapWindowIndicator) {
    this.rootView = rootView;
    this.customMap = customMap;
    this.miniMap = miniMap;
    this.miniMapView = miniMapView;
    this.miniMapWindowIndicator = miniMapWindowIndicator;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLicenseeMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLicenseeMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached, and the optional parent supplies only layout params. The
    // addView call below needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_licensee_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLicenseeMapBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The layout id custom_map backs the customMap field. A missing-view message uses the
      // resource name.
      id = R.id.custom_map;
      CustomMap customMap = ViewBindings.findChildViewById(rootView, id);
      if (customMap == null) {
        break missingId;
      }

      id = R.id.miniMap;
      ImageView miniMap = ViewBindings.findChildViewById(rootView, id);
      if (miniMap == null) {
        break missingId;
      }

      id = R.id.miniMapView;
      RelativeLayout miniMapView = ViewBindings.findChildViewById(rootView, id);
      if (miniMapView == null) {
        break missingId;
      }

      id = R.id.miniMapWindowIndicator;
      ImageView miniMapWindowIndicator = ViewBindings.findChildViewById(rootView, id);
      if (miniMapWindowIndicator == null) {
        break missingId;
      }

      // This line is reached only when all four views were found, and the cast to FrameLayout
      // fails for any other root type.
      return new FragmentLicenseeMapBinding((FrameLayout) rootView, customMap, miniMap, miniMapView,
          miniMapWindowIndicator);
    }
    // id still holds the last id tried, which is the one whose view was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
