/*
 * Binds fragment_navigation_drawer: a RelativeLayout root holding a ListView of drawer entries, a
 * main-content LinearLayout, and a side-panel LinearLayout with a FrameLayout for side-panel
 * content. Either inflate overload parses the layout detached and hands the root to bind. bind
 * resolves the four IDs in order and builds the instance only when all are found; otherwise it
 * throws a NullPointerException naming the first missing ID.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class FragmentNavigationDrawerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView navDrawerList;

  @NonNull
  public final LinearLayout navMainContent;

  @NonNull
  public final LinearLayout sidePanel;

  @NonNull
  public final FrameLayout sidePanelContent;

  private FragmentNavigationDrawerBinding(@NonNull RelativeLayout rootView,
      @NonNull ListView navDrawerList, @NonNull LinearLayout navMainContent,
      @NonNull LinearLayout sidePanel, @NonNull FrameLayout sidePanelContent) {
    this.rootView = rootView;
    this.navDrawerList = navDrawerList;
    this.navMainContent = navMainContent;
    this.sidePanel = sidePanel;
    this.sidePanelContent = sidePanelContent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNavigationDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNavigationDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout root; attaching happens below only
    // on request, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_navigation_drawer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNavigationDrawerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The field is camel-cased but the layout ID is nav_drawer_list; the ID is what is searched
      // for and what a failure names, so the message ends in "id/nav_drawer_list".
      id = R.id.nav_drawer_list;
      ListView navDrawerList = ViewBindings.findChildViewById(rootView, id);
      if (navDrawerList == null) {
        break missingId;
      }

      id = R.id.navMainContent;
      LinearLayout navMainContent = ViewBindings.findChildViewById(rootView, id);
      if (navMainContent == null) {
        break missingId;
      }

      // sidePanel and sidePanelContent are each searched from rootView; bind does not check that
      // one contains the other.
      id = R.id.sidePanel;
      LinearLayout sidePanel = ViewBindings.findChildViewById(rootView, id);
      if (sidePanel == null) {
        break missingId;
      }

      id = R.id.sidePanelContent;
      // A view with this ID that is not a FrameLayout throws ClassCastException on assignment
      // rather than breaking out.
      FrameLayout sidePanelContent = ViewBindings.findChildViewById(rootView, id);
      if (sidePanelContent == null) {
        break missingId;
      }

      // Throws ClassCastException unless the root is a RelativeLayout.
      return new FragmentNavigationDrawerBinding((RelativeLayout) rootView, navDrawerList,
          navMainContent, sidePanel, sidePanelContent);
    }
    // id still holds the last ID attempted, which is the one not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
