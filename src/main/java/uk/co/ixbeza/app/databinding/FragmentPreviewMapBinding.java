/*
 * Inflates the preview map layout and keeps non-null references to its RelativeLayout root, a
 * CustomMap, a FragmentContainerView and a ToggleButton. Inflate builds the hierarchy and hands it
 * to bind. Bind finds the three children by id, fails with the missing id's name if any is absent,
 * and reuses the root as previewMapContainer. getRoot returns that same object.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.ui.custom.CustomMap;

public final class FragmentPreviewMapBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CustomMap customMap;

  @NonNull
  public final FragmentContainerView googleMapViewPMFragment;

  @NonNull
  public final ToggleButton mapTypeToggle;

  @NonNull
  public final RelativeLayout previewMapContainer;

  private FragmentPreviewMapBinding(@NonNull RelativeLayout rootView, @NonNull CustomMap customMap,
      @NonNull FragmentContainerView googleMapViewPMFragment,
      @NonNull ToggleButton mapTypeToggle, @NonNull RelativeLayout previewMapContainer) {
    this.rootView = rootView;
    this.customMap = customMap;
    this.googleMapViewPMFragment = googleMapViewPMFragment;
    this.mapTypeToggle = mapTypeToggle;
    this.previewMapContainer = previewMapContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPreviewMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPreviewMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent shapes only the root's layout parameters; attaching is left to addView, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_preview_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPreviewMapBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The resource id is custom_map while the field is customMap, so the two names differ in
      // form.
      id = R.id.custom_map;
      CustomMap customMap = ViewBindings.findChildViewById(rootView, id);
      if (customMap == null) {
        break missingId;
      }

      id = R.id.googleMapViewPMFragment;
      FragmentContainerView googleMapViewPMFragment = ViewBindings.findChildViewById(rootView, id);
      if (googleMapViewPMFragment == null) {
        break missingId;
      }

      id = R.id.mapTypeToggle;
      ToggleButton mapTypeToggle = ViewBindings.findChildViewById(rootView, id);
      if (mapTypeToggle == null) {
        break missingId;
      }

      // previewMapContainer is the root itself rather than a looked-up child, so it cannot be
      // missing. A root that is not a RelativeLayout throws ClassCastException here.
      RelativeLayout previewMapContainer = (RelativeLayout) rootView;

      return new FragmentPreviewMapBinding((RelativeLayout) rootView, customMap,
          googleMapViewPMFragment, mapTypeToggle, previewMapContainer);
    }
    // Reached only by a break, with id still holding the first child that was not found, converted
    // to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
