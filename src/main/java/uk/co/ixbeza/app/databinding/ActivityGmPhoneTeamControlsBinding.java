/*
 * Binds the activity_gm_phone_team_controls layout, exposing its ViewPager and TabLayout as final
 * fields on a LinearLayout root. inflate hands the tree to bind, which looks up both ids and
 * throws for the first one missing, so a returned binding always has both views.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import uk.co.ixbeza.app.R;

public final class ActivityGmPhoneTeamControlsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ViewPager pager;

  @NonNull
  public final TabLayout titles;

  private ActivityGmPhoneTeamControlsBinding(@NonNull LinearLayout rootView,
      @NonNull ViewPager pager, @NonNull TabLayout titles) {
    this.rootView = rootView;
    this.pager = pager;
    this.titles = titles;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGmPhoneTeamControlsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGmPhoneTeamControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent only supplies layout params; the explicit addView does the
    // attaching, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_gm_phone_team_controls, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGmPhoneTeamControlsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.pager;
      ViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.titles;
      // This TabLayout comes from the Material components library; a view at this id of another
      // class throws ClassCastException.
      TabLayout titles = ViewBindings.findChildViewById(rootView, id);
      if (titles == null) {
        break missingId;
      }

      // Unlike the lookups, the root is cast rather than searched, so a layout whose root is not a
      // LinearLayout fails here.
      return new ActivityGmPhoneTeamControlsBinding((LinearLayout) rootView, pager, titles);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
