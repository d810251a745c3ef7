/*
 * Wraps one leaderboard_item row: a RelativeLayout root plus eleven typed references to views in
 * that row. The inflate overloads create the row from the layout and hand it to bind, and callers
 * holding an existing row can call bind directly. bind looks up ten child views by ID in field
 * order and throws, naming the first one absent, before any binding object exists, so a
 * constructed binding has every field non-null. rlLeadboardRow is the root itself rather than a
 * child.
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

public final class LeaderboardItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView editPointsIv;

  @NonNull
  public final ImageView imgTeamImage;

  @NonNull
  public final RelativeLayout llScoreZone;

  @NonNull
  public final TextView overallPositionTv;

  @NonNull
  public final LinearLayout pointView;

  /**
   * Same object as rootView; bind sets it by casting the root.
   */
  @NonNull
  public final RelativeLayout rlLeadboardRow;

  @NonNull
  public final TextView txtBatteryLevel;

  @NonNull
  public final TextView txtRejoinPin;

  @NonNull
  public final TextView txtScore;

  @NonNull
  public final TextView txtTeamName;

  @NonNull
  public final TextView txtUnits;

  private LeaderboardItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView editPointsIv, @NonNull ImageView imgTeamImage,
      @NonNull RelativeLayout llScoreZone, @NonNull TextView overallPositionTv,
      @NonNull LinearLayout pointView, @NonNull RelativeLayout rlLeadboardRow,
      @NonNull TextView txtBatteryLevel, @NonNull TextView txtRejoinPin, @NonNull TextView txtScore,
      @NonNull TextView txtTeamName, @NonNull TextView txtUnits) {
    this.rootView = rootView;
    this.editPointsIv = editPointsIv;
    this.imgTeamImage = imgTeamImage;
    this.llScoreZone = llScoreZone;
    this.overallPositionTv = overallPositionTv;
    this.pointView = pointView;
    this.rlLeadboardRow = rlLeadboardRow;
    this.txtBatteryLevel = txtBatteryLevel;
    this.txtRejoinPin = txtRejoinPin;
    this.txtScore = txtScore;
    this.txtTeamName = txtTeamName;
    this.txtUnits = txtUnits;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LeaderboardItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflater has no container to build the root's layout params for.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LeaderboardItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.leaderboard_item, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, since it is dereferenced here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LeaderboardItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order matters for the error: the first null in this sequence decides which ID the
    // exception reports; with both txtScore and txtUnits missing, txtScore is reported.
    missingId: {
      id = R.id.edit_points_iv;
      ImageView editPointsIv = ViewBindings.findChildViewById(rootView, id);
      if (editPointsIv == null) {
        break missingId;
      }

      id = R.id.imgTeamImage;
      ImageView imgTeamImage = ViewBindings.findChildViewById(rootView, id);
      if (imgTeamImage == null) {
        break missingId;
      }

      id = R.id.llScoreZone;
      RelativeLayout llScoreZone = ViewBindings.findChildViewById(rootView, id);
      if (llScoreZone == null) {
        break missingId;
      }

      id = R.id.overallPositionTv;
      TextView overallPositionTv = ViewBindings.findChildViewById(rootView, id);
      if (overallPositionTv == null) {
        break missingId;
      }

      id = R.id.pointView;
      LinearLayout pointView = ViewBindings.findChildViewById(rootView, id);
      if (pointView == null) {
        break missingId;
      }

      // findChildViewById does not match the root's own ID, so the row field is taken by casting
      // the root, and this step never breaks out of the block.
      RelativeLayout rlLeadboardRow = (RelativeLayout) rootView;

      id = R.id.txtBatteryLevel;
      TextView txtBatteryLevel = ViewBindings.findChildViewById(rootView, id);
      if (txtBatteryLevel == null) {
        break missingId;
      }

      id = R.id.txtRejoinPin;
      TextView txtRejoinPin = ViewBindings.findChildViewById(rootView, id);
      if (txtRejoinPin == null) {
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

      id = R.id.txtUnits;
      TextView txtUnits = ViewBindings.findChildViewById(rootView, id);
      if (txtUnits == null) {
        break missingId;
      }

      return new LeaderboardItemBinding((RelativeLayout) rootView, editPointsIv, imgTeamImage,
          llScoreZone, overallPositionTv, pointView, rlLeadboardRow, txtBatteryLevel, txtRejoinPin,
          txtScore, txtTeamName, txtUnits);
    }
    // getResourceName resolves the ID left by the last assignment before the break into its
    // package-qualified resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
