/*
 * Wraps the view tree of the fragment_game_map layout in an object whose public final fields hand
 * out its twenty required child views by type. Callers either call inflate, which builds the tree
 * and then runs bind, or call bind directly on a tree they already hold. bind looks up every child
 * id in a fixed order. It then either passes all of them to the private constructor or throws on
 * the first id it cannot find, so a returned binding never holds a null view.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class FragmentGameMapBinding implements ViewBinding {
  /**
   * Kept private and returned only through getRoot, which narrows the ViewBinding return type to
   * CoordinatorLayout so callers need no cast.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout bottomRow;

  @NonNull
  public final ImageButton btnGoToMyLocation;

  @NonNull
  public final TextView captainWarning;

  /**
   * Looked up under the id fake_marker, not the camel-case field name. The same split holds for
   * mapCount (map_count) and redIndicatorOtherTasks (red_indicator_other_tasks), so searching the
   * layout for the field name will miss these views.
   */
  @NonNull
  public final TextView fakeMarker;

  @NonNull
  public final FrameLayout licenseeFragmentContainer;

  @NonNull
  public final TextView mapCount;

  @NonNull
  public final RelativeLayout mapCycle;

  @NonNull
  public final RecyclerView mapCycleRv;

  @NonNull
  public final ImageView mapCycleToggle;

  @NonNull
  public final ImageView mapCycleToggleCoachmark;

  @NonNull
  public final ToggleButton mapTypeToggle;

  @NonNull
  public final RelativeLayout noCaptainWarning;

  @NonNull
  public final FrameLayout overlay;

  @NonNull
  public final ImageView redIndicatorOtherTasks;

  @NonNull
  public final Button routeSelector;

  @NonNull
  public final ToggleButton routeVisibilityToggle;

  @NonNull
  public final ToggleButton teamPinToggle;

  @NonNull
  public final TextView unlockNextTextView;

  @NonNull
  public final ToggleButton unlockNextToggle;

  @NonNull
  public final RelativeLayout unlockNextView;

  /**
   * Private, so bind is the single way to build an instance, which is what guarantees every field
   * was found; it only stores the references and does no checks of its own.
   */
  private FragmentGameMapBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout bottomRow, @NonNull ImageButton btnGoToMyLocation,
      @NonNull TextView captainWarning, @NonNull TextView fakeMarker,
      @NonNull FrameLayout licenseeFragmentContainer, @NonNull TextView mapCount,
      @NonNull RelativeLayout mapCycle, @NonNull RecyclerView mapCycleRv,
      @NonNull ImageView mapCycleToggle, @NonNull ImageView mapCycleToggleCoachmark,
      @NonNull ToggleButton mapTypeToggle, @NonNull RelativeLayout noCaptainWarning,
      @NonNull FrameLayout overlay, @NonNull ImageView redIndicatorOtherTasks,
      @NonNull Button routeSelector, @NonNull ToggleButton routeVisibilityToggle,
      @NonNull ToggleButton teamPinToggle, @NonNull TextView unlockNextTextView,
      @NonNull ToggleButton unlockNextToggle, @NonNull RelativeLayout unlockNextView) {
    this.rootView = rootView;
    this.bottomRow = bottomRow;
    this.btnGoToMyLocation = btnGoToMyLocation;
    this.captainWarning = captainWarning;
    this.fakeMarker = fakeMarker;
    this.licenseeFragmentContainer = licenseeFragmentContainer;
    this.mapCount = mapCount;
    this.mapCycle = mapCycle;
    this.mapCycleRv = mapCycleRv;
    this.mapCycleToggle = mapCycleToggle;
    this.mapCycleToggleCoachmark = mapCycleToggleCoachmark;
    this.mapTypeToggle = mapTypeToggle;
    this.noCaptainWarning = noCaptainWarning;
    this.overlay = overlay;
    this.redIndicatorOtherTasks = redIndicatorOtherTasks;
    this.routeSelector = routeSelector;
    this.routeVisibilityToggle = routeVisibilityToggle;
    this.teamPinToggle = teamPinToggle;
    this.unlockNextTextView = unlockNextTextView;
    this.unlockNextToggle = unlockNextToggle;
    this.unlockNextView = unlockNextView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGameMapBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the inflated root gets no layout params from a container, and false
    // skips attaching, so the caller must add getRoot() to a parent itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGameMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, because with attach set it would return the
    // parent rather than the new root, and bind needs the root; the parent is still passed so the
    // root's layout params are made for it.
    View root = inflater.inflate(R.layout.fragment_game_map, parent, false);
    // When attachToParent is true the parent must not be null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGameMapBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its id in id before searching, so when a check breaks out of this block,
    // id names the first missing view. Checks run in field order: if both fake_marker and
    // map_count were absent, the error would name fake_marker.
    missingId: {
      id = R.id.bottomRow;
      LinearLayout bottomRow = ViewBindings.findChildViewById(rootView, id);
      if (bottomRow == null) {
        break missingId;
      }

      id = R.id.btnGoToMyLocation;
      ImageButton btnGoToMyLocation = ViewBindings.findChildViewById(rootView, id);
      if (btnGoToMyLocation == null) {
        break missingId;
      }

      id = R.id.captainWarning;
      TextView captainWarning = ViewBindings.findChildViewById(rootView, id);
      if (captainWarning == null) {
        break missingId;
      }

      id = R.id.fake_marker;
      TextView fakeMarker = ViewBindings.findChildViewById(rootView, id);
      if (fakeMarker == null) {
        break missingId;
      }

      id = R.id.licenseeFragmentContainer;
      FrameLayout licenseeFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (licenseeFragmentContainer == null) {
        break missingId;
      }

      id = R.id.map_count;
      TextView mapCount = ViewBindings.findChildViewById(rootView, id);
      if (mapCount == null) {
        break missingId;
      }

      id = R.id.mapCycle;
      RelativeLayout mapCycle = ViewBindings.findChildViewById(rootView, id);
      if (mapCycle == null) {
        break missingId;
      }

      id = R.id.mapCycleRv;
      RecyclerView mapCycleRv = ViewBindings.findChildViewById(rootView, id);
      if (mapCycleRv == null) {
        break missingId;
      }

      id = R.id.mapCycleToggle;
      ImageView mapCycleToggle = ViewBindings.findChildViewById(rootView, id);
      if (mapCycleToggle == null) {
        break missingId;
      }

      id = R.id.mapCycleToggleCoachmark;
      ImageView mapCycleToggleCoachmark = ViewBindings.findChildViewById(rootView, id);
      if (mapCycleToggleCoachmark == null) {
        break missingId;
      }

      id = R.id.mapTypeToggle;
      ToggleButton mapTypeToggle = ViewBindings.findChildViewById(rootView, id);
      if (mapTypeToggle == null) {
        break missingId;
      }

      id = R.id.noCaptainWarning;
      RelativeLayout noCaptainWarning = ViewBindings.findChildViewById(rootView, id);
      if (noCaptainWarning == null) {
        break missingId;
      }

      id = R.id.overlay;
      FrameLayout overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.red_indicator_other_tasks;
      ImageView redIndicatorOtherTasks = ViewBindings.findChildViewById(rootView, id);
      if (redIndicatorOtherTasks == null) {
        break missingId;
      }

      id = R.id.routeSelector;
      Button routeSelector = ViewBindings.findChildViewById(rootView, id);
      if (routeSelector == null) {
        break missingId;
      }

      id = R.id.routeVisibilityToggle;
      ToggleButton routeVisibilityToggle = ViewBindings.findChildViewById(rootView, id);
      if (routeVisibilityToggle == null) {
        break missingId;
      }

      id = R.id.teamPinToggle;
      ToggleButton teamPinToggle = ViewBindings.findChildViewById(rootView, id);
      if (teamPinToggle == null) {
        break missingId;
      }

      id = R.id.unlockNextTextView;
      TextView unlockNextTextView = ViewBindings.findChildViewById(rootView, id);
      if (unlockNextTextView == null) {
        break missingId;
      }

      id = R.id.unlockNextToggle;
      ToggleButton unlockNextToggle = ViewBindings.findChildViewById(rootView, id);
      if (unlockNextToggle == null) {
        break missingId;
      }

      id = R.id.unlockNextView;
      RelativeLayout unlockNextView = ViewBindings.findChildViewById(rootView, id);
      if (unlockNextView == null) {
        break missingId;
      }

      // Reached only when all twenty lookups succeed. The cast assumes the root passed in is a
      // CoordinatorLayout; any other root type fails here with a ClassCastException rather than
      // the missing-view error.
      return new FragmentGameMapBinding((CoordinatorLayout) rootView, bottomRow, btnGoToMyLocation,
          captainWarning, fakeMarker, licenseeFragmentContainer, mapCount, mapCycle, mapCycleRv,
          mapCycleToggle, mapCycleToggleCoachmark, mapTypeToggle, noCaptainWarning, overlay,
          redIndicatorOtherTasks, routeSelector, routeVisibilityToggle, teamPinToggle,
          unlockNextTextView, unlockNextToggle, unlockNextView);
    }
    // getResourceName turns the int id into its package:type/entry name, so the message ends in
    // something like id/map_count instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so callers handling a missing-view failure must catch that
    // type; no partial binding is ever returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
