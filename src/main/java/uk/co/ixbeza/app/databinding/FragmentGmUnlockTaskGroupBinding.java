/*
 * Exposes the LinearLayout root of the fragment_gm_unlock_task_group layout and its eight required
 * children as final fields: a team image, a score container, a ListView and five TextViews.
 * inflate creates the tree unattached, adds it to a parent on request and delegates to bind. bind
 * checks ids from imgTeamImage to txtUnits and either constructs the binding with all eight or
 * throws naming the first missing id.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class FragmentGmUnlockTaskGroupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgTeamImage;

  @NonNull
  public final LinearLayout llScoreZone;

  /**
   * A ListView rather than a RecyclerView, unlike the list in FragmentGmActionsBinding, so it
   * takes a ListAdapter.
   */
  @NonNull
  public final ListView taskGroupList;

  @NonNull
  public final TextView txtLastSeen;

  @NonNull
  public final TextView txtScore;

  @NonNull
  public final TextView txtTeamName;

  @NonNull
  public final TextView txtTeamPin;

  @NonNull
  public final TextView txtUnits;

  /**
   * Stores the references unchecked; only bind calls it, after every lookup has succeeded.
   */
  private FragmentGmUnlockTaskGroupBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imgTeamImage, @NonNull LinearLayout llScoreZone,
      @NonNull ListView taskGroupList, @NonNull TextView txtLastSeen, @NonNull TextView txtScore,
      @NonNull TextView txtTeamName, @NonNull TextView txtTeamPin, @NonNull TextView txtUnits) {
    this.rootView = rootView;
    this.imgTeamImage = imgTeamImage;
    this.llScoreZone = llScoreZone;
    this.taskGroupList = taskGroupList;
    this.txtLastSeen = txtLastSeen;
    this.txtScore = txtScore;
    this.txtTeamName = txtTeamName;
    this.txtTeamPin = txtTeamPin;
    this.txtUnits = txtUnits;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGmUnlockTaskGroupBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root unattached and without parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGmUnlockTaskGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches through the inflater, which would return the parent; the parent, if any, only
    // shapes the root's layout params.
    View root = inflater.inflate(R.layout.fragment_gm_unlock_task_group, parent, false);
    // Requires a non-null parent when true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGmUnlockTaskGroupBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookup order decides the reported id: if txtScore and txtUnits are both missing, id holds
    // txtScore's id when the block exits.
    missingId: {
      id = R.id.imgTeamImage;
      ImageView imgTeamImage = ViewBindings.findChildViewById(rootView, id);
      if (imgTeamImage == null) {
        break missingId;
      }

      id = R.id.llScoreZone;
      LinearLayout llScoreZone = ViewBindings.findChildViewById(rootView, id);
      if (llScoreZone == null) {
        break missingId;
      }

      id = R.id.taskGroupList;
      ListView taskGroupList = ViewBindings.findChildViewById(rootView, id);
      if (taskGroupList == null) {
        break missingId;
      }

      id = R.id.txtLastSeen;
      TextView txtLastSeen = ViewBindings.findChildViewById(rootView, id);
      if (txtLastSeen == null) {
        break missingId;
      }

      id = R.id.txtScore;
      TextView txtScore = ViewBindings.findChildViewById(rootView, id);
      if (txtScore == null) {
        break missingId;
      }

      id = R.id.txtTeamName;
      TextView txtTeamName = ViewBindings.findChildViewById(rootView, id);
      if (txtTeamName == null) {
        break missingId;
      }

      id = R.id.txtTeamPin;
      TextView txtTeamPin = ViewBindings.findChildViewById(rootView, id);
      if (txtTeamPin == null) {
        break missingId;
      }

      id = R.id.txtUnits;
      TextView txtUnits = ViewBindings.findChildViewById(rootView, id);
      if (txtUnits == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new FragmentGmUnlockTaskGroupBinding((LinearLayout) rootView, imgTeamImage, llScoreZone,
          taskGroupList, txtLastSeen, txtScore, txtTeamName, txtTeamPin, txtUnits);
    }
    // Converts the failing int id to its resource name so the message shows the id's name instead
    // of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
