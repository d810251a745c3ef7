/*
 * Binds the activity_main_menu layout: a FrameLayout root that holds a drawer layout, a navigation
 * drawer, two modal containers and a notification-alert list with its header, overlay, clear-all
 * text and close icon. Inflate produces the root and hands it to bind. Bind finds each of the
 * eleven children by id in field order and stops at the first one that is absent, reporting its
 * resource name. Only when all are present does the private constructor store them, so each public
 * field is non-null for the life of the binding.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class ActivityMainMenuBinding implements ViewBinding {
  /**
   * The outer frame, not drawerLayout, is the root; getRoot returns it typed as a FrameLayout.
   */
  private final FrameLayout rootView;

  /**
   * A child of the root found by id, so swapping the root for the drawer in the layout would make
   * this lookup fail.
   */
  public final DrawerLayout drawerLayout;

  public final FrameLayout modalContainer;

  /**
   * Typed as plain View, so only View methods are available here without a cast.
   */
  public final View navHeaderCoachPhone;

  public final FrameLayout navigationDrawer;

  public final TextView notifAlertClearAll;

  /**
   * Also held as a plain View; any subtype behaviour needs a cast by the caller.
   */
  public final View notifAlertRvOverlay;

  public final RelativeLayout notifAlertRvParent;

  public final RecyclerView notifAlertsRv;

  public final RelativeLayout notifAlertsRvHeader;

  public final ImageView notifRvCross;

  public final FrameLayout secondaryModalContainer;

  private ActivityMainMenuBinding(FrameLayout rootView, DrawerLayout drawerLayout,
      FrameLayout modalContainer, View navHeaderCoachPhone, FrameLayout navigationDrawer,
      TextView notifAlertClearAll, View notifAlertRvOverlay, RelativeLayout notifAlertRvParent,
      RecyclerView notifAlertsRv, RelativeLayout notifAlertsRvHeader, ImageView notifRvCross,
      FrameLayout secondaryModalContainer) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.modalContainer = modalContainer;
    this.navHeaderCoachPhone = navHeaderCoachPhone;
    this.navigationDrawer = navigationDrawer;
    this.notifAlertClearAll = notifAlertClearAll;
    this.notifAlertRvOverlay = notifAlertRvOverlay;
    this.notifAlertRvParent = notifAlertRvParent;
    this.notifAlertsRv = notifAlertsRv;
    this.notifAlertsRvHeader = notifAlertsRvHeader;
    this.notifRvCross = notifRvCross;
    this.secondaryModalContainer = secondaryModalContainer;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static ActivityMainMenuBinding inflate(LayoutInflater inflater) {
    // Inflates without a parent, so the root gets default layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  public static ActivityMainMenuBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The layout is inflated with attachToParent false and attached by hand below. A true flag
    // with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_main_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityMainMenuBinding bind(View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.drawer_layout;
      // findChildViewById searches below rootView and returns null for an absent id, which breaks
      // out to the error path.
      DrawerLayout drawerLayout = ViewBindings.findChildViewById(rootView, id);
      if (drawerLayout == null) {
        break missingId;
      }

      id = R.id.modal_container;
      FrameLayout modalContainer = ViewBindings.findChildViewById(rootView, id);
      if (modalContainer == null) {
        break missingId;
      }

      id = R.id.nav_header_coach_phone;
      View navHeaderCoachPhone = ViewBindings.findChildViewById(rootView, id);
      if (navHeaderCoachPhone == null) {
        break missingId;
      }

      id = R.id.navigationDrawer;
      FrameLayout navigationDrawer = ViewBindings.findChildViewById(rootView, id);
      if (navigationDrawer == null) {
        break missingId;
      }

      id = R.id.notif_alert_clear_all;
      TextView notifAlertClearAll = ViewBindings.findChildViewById(rootView, id);
      if (notifAlertClearAll == null) {
        break missingId;
      }

      id = R.id.notif_alert_rv_overlay;
      View notifAlertRvOverlay = ViewBindings.findChildViewById(rootView, id);
      if (notifAlertRvOverlay == null) {
        break missingId;
      }

      id = R.id.notif_alert_rv_parent;
      RelativeLayout notifAlertRvParent = ViewBindings.findChildViewById(rootView, id);
      if (notifAlertRvParent == null) {
        break missingId;
      }

      id = R.id.notif_alerts_rv;
      // The RecyclerView is only found here; its adapter and layout manager are left for callers
      // to set.
      RecyclerView notifAlertsRv = ViewBindings.findChildViewById(rootView, id);
      if (notifAlertsRv == null) {
        break missingId;
      }

      id = R.id.notif_alerts_rv_header;
      RelativeLayout notifAlertsRvHeader = ViewBindings.findChildViewById(rootView, id);
      if (notifAlertsRvHeader == null) {
        break missingId;
      }

      id = R.id.notif_rv_cross;
      ImageView notifRvCross = ViewBindings.findChildViewById(rootView, id);
      if (notifRvCross == null) {
        break missingId;
      }

      id = R.id.secondary_modal_container;
      FrameLayout secondaryModalContainer = ViewBindings.findChildViewById(rootView, id);
      if (secondaryModalContainer == null) {
        break missingId;
      }

      // The root is cast only after all eleven lookups succeed, so a root of the wrong type shows
      // up as ClassCastException at this point.
      return new ActivityMainMenuBinding((FrameLayout) rootView, drawerLayout, modalContainer,
          navHeaderCoachPhone, navigationDrawer, notifAlertClearAll, notifAlertRvOverlay,
          notifAlertRvParent, notifAlertsRv, notifAlertsRvHeader, notifRvCross,
          secondaryModalContainer);
    }
    // Reports only the first missing id: if notif_alerts_rv and notif_rv_cross are both absent,
    // the message names notif_alerts_rv.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
