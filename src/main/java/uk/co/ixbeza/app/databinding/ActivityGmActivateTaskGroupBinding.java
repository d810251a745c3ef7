/*
 * Binds the activity_gm_activate_task_group layout to eleven typed fields. inflate builds the tree
 * and hands it to bind. bind checks ten children by id, one after another, and casts the root for
 * the background field. The first missing child aborts construction with an exception naming it,
 * so a constructed instance never holds a null view.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class ActivityGmActivateTaskGroupBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView activatingInstructions;

  @NonNull
  public final LinearLayout allTeams;

  /**
   * This is the same RelativeLayout as rootView and getRoot; bind takes it by a cast, not by id.
   */
  @NonNull
  public final RelativeLayout background;

  @NonNull
  public final Button cancel;

  @NonNull
  public final LinearLayout controls;

  @NonNull
  public final ImageView image;

  /**
   * Looked up as a CheckBox; if the layout declares another widget type under this id, the
   * assignment from the generic findChildViewById fails with ClassCastException rather than with
   * the missing-view exception.
   */
  @NonNull
  public final CheckBox individualTeams;

  /**
   * A ListView that bind only locates; it sets no adapter or items on it.
   */
  @NonNull
  public final ListView middle;

  @NonNull
  public final TextView name;

  @NonNull
  public final ImageView selectedTick;

  @NonNull
  public final Button share;

  private ActivityGmActivateTaskGroupBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView activatingInstructions, @NonNull LinearLayout allTeams,
      @NonNull RelativeLayout background, @NonNull Button cancel, @NonNull LinearLayout controls,
      @NonNull ImageView image, @NonNull CheckBox individualTeams, @NonNull ListView middle,
      @NonNull TextView name, @NonNull ImageView selectedTick, @NonNull Button share) {
    this.rootView = rootView;
    this.activatingInstructions = activatingInstructions;
    this.allTeams = allTeams;
    this.background = background;
    this.cancel = cancel;
    this.controls = controls;
    this.image = image;
    this.individualTeams = individualTeams;
    this.middle = middle;
    this.name = name;
    this.selectedTick = selectedTick;
    this.share = share;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGmActivateTaskGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGmActivateTaskGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so its layout parameters apply, while attachToRoot false keeps the root
    // detached until addView runs.
    View root = inflater.inflate(R.layout.activity_gm_activate_task_group, parent, false);
    if (attachToParent) {
      // This requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGmActivateTaskGroupBinding bind(@NonNull View rootView) {
    int id;
    // Lookups follow the alphabetical field order. If everything up to image is found but
    // individualTeams is absent, id is R.id.individualTeams when the block breaks, and middle,
    // name, selected_tick and share are never searched.
    missingId: {
      id = R.id.activatingInstructions;
      TextView activatingInstructions = ViewBindings.findChildViewById(rootView, id);
      if (activatingInstructions == null) {
        break missingId;
      }

      id = R.id.allTeams;
      LinearLayout allTeams = ViewBindings.findChildViewById(rootView, id);
      if (allTeams == null) {
        break missingId;
      }

      // Taken from the root by a cast between lookups; a root that is not a RelativeLayout throws
      // ClassCastException here, after allTeams is found and before cancel is searched.
      RelativeLayout background = (RelativeLayout) rootView;

      id = R.id.cancel;
      Button cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.controls;
      LinearLayout controls = ViewBindings.findChildViewById(rootView, id);
      if (controls == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.individualTeams;
      CheckBox individualTeams = ViewBindings.findChildViewById(rootView, id);
      if (individualTeams == null) {
        break missingId;
      }

      id = R.id.middle;
      ListView middle = ViewBindings.findChildViewById(rootView, id);
      if (middle == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // The resource id uses the layout's selected_tick name, while the field is selectedTick.
      id = R.id.selected_tick;
      ImageView selectedTick = ViewBindings.findChildViewById(rootView, id);
      if (selectedTick == null) {
        break missingId;
      }

      id = R.id.share;
      Button share = ViewBindings.findChildViewById(rootView, id);
      if (share == null) {
        break missingId;
      }

      return new ActivityGmActivateTaskGroupBinding((RelativeLayout) rootView,
          activatingInstructions, allTeams, background, cancel, controls, image, individualTeams,
          middle, name, selectedTick, share);
    }
    // id still holds the id of the lookup that returned null, so the resource name in the message
    // points to that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
