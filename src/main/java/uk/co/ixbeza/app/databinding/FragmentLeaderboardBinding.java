/*
 * Gives typed access to the views of the fragment_leaderboard layout. The inflate overloads create
 * the view tree and pass its root to bind. Bind finds eight required views under the root in a
 * fixed order and stores them, with the root, in a new binding. A view that cannot be found stops
 * binding with a NullPointerException naming its id.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;

public final class FragmentLeaderboardBinding implements ViewBinding {
  /**
   * This root is returned by getRoot. Bind casts the passed view to RelativeLayout only after all
   * eight lookups succeed, so a root of another type throws ClassCastException at that point.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView lvLeaderboard;

  @NonNull
  public final TextView numberOfPlayersScoreboard;

  @NonNull
  public final LinearLayout scoreboardParent;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView total;

  @NonNull
  public final TextView totalPoints;

  /**
   * The view found under R.id.tribeScores is assigned to this type in bind, so a view of another
   * class there fails with ClassCastException.
   */
  @NonNull
  public final ExpandableListView tribeScores;

  @NonNull
  public final TextView txtScoreboardDisabledFromStart;

  private FragmentLeaderboardBinding(@NonNull RelativeLayout rootView,
      @NonNull ListView lvLeaderboard, @NonNull TextView numberOfPlayersScoreboard,
      @NonNull LinearLayout scoreboardParent, @NonNull TextView title, @NonNull TextView total,
      @NonNull TextView totalPoints, @NonNull ExpandableListView tribeScores,
      @NonNull TextView txtScoreboardDisabledFromStart) {
    this.rootView = rootView;
    this.lvLeaderboard = lvLeaderboard;
    this.numberOfPlayersScoreboard = numberOfPlayersScoreboard;
    this.scoreboardParent = scoreboardParent;
    this.title = title;
    this.total = total;
    this.totalPoints = totalPoints;
    this.tribeScores = tribeScores;
    this.txtScoreboardDisabledFromStart = txtScoreboardDisabledFromStart;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLeaderboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLeaderboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when a parent is given. The parent only supplies layout params,
    // and attaching is done separately below.
    View root = inflater.inflate(R.layout.fragment_leaderboard, parent, false);
    // A true attachToParent with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLeaderboardBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so on a break it still holds the id that found nothing.
    // For example, a missing total leaves R.id.total in id for the message.
    missingId: {
      id = R.id.lvLeaderboard;
      ListView lvLeaderboard = ViewBindings.findChildViewById(rootView, id);
      if (lvLeaderboard == null) {
        break missingId;
      }

      id = R.id.numberOfPlayersScoreboard;
      TextView numberOfPlayersScoreboard = ViewBindings.findChildViewById(rootView, id);
      if (numberOfPlayersScoreboard == null) {
        break missingId;
      }

      id = R.id.scoreboardParent;
      LinearLayout scoreboardParent = ViewBindings.findChildViewById(rootView, id);
      if (scoreboardParent == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.total;
      TextView total = ViewBindings.findChildViewById(rootView, id);
      if (total == null) {
        break missingId;
      }

      id = R.id.totalPoints;
      TextView totalPoints = ViewBindings.findChildViewById(rootView, id);
      if (totalPoints == null) {
        break missingId;
      }

      id = R.id.tribeScores;
      ExpandableListView tribeScores = ViewBindings.findChildViewById(rootView, id);
      if (tribeScores == null) {
        break missingId;
      }

      id = R.id.txtScoreboardDisabledFromStart;
      TextView txtScoreboardDisabledFromStart = ViewBindings.findChildViewById(rootView, id);
      if (txtScoreboardDisabledFromStart == null) {
        break missingId;
      }

      // This line is reached only after all eight lookups found their views, and the root cast
      // happens only here.
      return new FragmentLeaderboardBinding((RelativeLayout) rootView, lvLeaderboard,
          numberOfPlayersScoreboard, scoreboardParent, title, total, totalPoints, tribeScores,
          txtScoreboardDisabledFromStart);
    }
    // Resolves the missing id to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
