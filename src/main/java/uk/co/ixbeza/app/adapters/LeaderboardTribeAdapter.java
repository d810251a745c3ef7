/*
 * Feeds an expandable scoreboard list in which each group is a tribe with active players and each
 * child is one of that tribe's active players. Groups come from getActiveTribes, which caches the
 * tribe list for 10 seconds. Children come from PlayerManager one tribe at a time and are held in
 * activeTribeServerId and activeTribeMembers. getChildrenCount, getChild and getChildView all
 * share that pair and reload it when asked about a different tribe, so only the members of the
 * most recently touched tribe are held. Score visibility depends on game settings and the current
 * player's role, and player images load asynchronously.
 */
package uk.co.ixbeza.app.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.Tribe;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.PlayerManager;
import uk.co.ixbeza.app.managers.TribeManager;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.LeaderboardBitmapWorkerTask;
import uk.co.ixbeza.app.zzunused.FontHelper;

public class LeaderboardTribeAdapter extends BaseExpandableListAdapter {

    private Context context;
    private GameManager gameManager;
    /**
     * Members of the tribe named by activeTribeServerId. The two fields are swapped together
     * whenever a call concerns another tribe, and they start as 0 with an empty list.
     */
    private ArrayList<Player> activeTribeMembers = new ArrayList<Player>();
    private int activeTribeServerId = 0;
    private int strokeWidth;
    /**
     * Time in milliseconds of the last tribe list build. A value of 0 means no build yet, which
     * forces the first call to build.
     */
    private long lastSync = 0;
    private ArrayList<Tribe> lastSyncedTribes = new ArrayList<Tribe>();

    public LeaderboardTribeAdapter(Context context) {
        this.context = context;
        gameManager = GameManager.getInstance(context);
        // Convert the image border from dp to pixels
        Resources r = context.getResources();
        // Turns 2 dp into pixels, rounded to the nearest pixel: density 1.5 gives 3.5, truncated
        // to 3, and density 2.0 gives 4.5, truncated to 4.
        strokeWidth = (int) (2 * r.getDisplayMetrics().density + 0.5f);
    }

    @Override
    public int getGroupCount() {
        return getActiveTribes().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Reloads the members every time, unlike getChild and getChildView, so the count and the
        // later child lookups for this tribe use the same fresh list.
        activeTribeServerId = getGroup(groupPosition).getServerId();
        activeTribeMembers = PlayerManager.getActivePlayersForTribe(context, activeTribeServerId);
        return activeTribeMembers.size();
    }

    @Override
    public Tribe getGroup(int groupPosition) {
        // Positions index the cached tribe list, which can be rebuilt between calls once 10
        // seconds pass, so a position may name a different tribe after a rebuild.
        return getActiveTribes().get(groupPosition);
    }

    @Override
    public Player getChild(int groupPosition, int childPosition) {
        // A position past the end of the member list, for example after players leave between the
        // count and the lookup, yields null instead of an exception, and getChildView then blanks
        // the row.
        try {
            int tribeId = getGroup(groupPosition).getServerId();
            if (tribeId != activeTribeServerId) {
                activeTribeServerId = tribeId;
                activeTribeMembers = PlayerManager.getActivePlayersForTribe(context, activeTribeServerId);
            }
            return activeTribeMembers.get(childPosition);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group and child reports id 0, which holds together only because hasStableIds
        // returns false.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TribeViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.leaderboard_header, parent, false);
            holder = new TribeViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.points = (TextView) convertView.findViewById(R.id.points);
            convertView.setTag(holder);
        } else {
            holder = (TribeViewHolder) convertView.getTag();
        }
        Tribe tribe = getGroup(groupPosition);
        holder.name.setText(tribe.getName());
        Boolean disableScoreboard = gameManager.getCurrentGame().getDisableScoreboard();
        Player currentPlayer = gameManager.getCurrentPlayer();
        // The tribe total is shown when tribe scores are enabled and the scoreboard flag is
        // explicitly false, or to an admin, a manager or a member of that tribe. Otherwise it is
        // masked as ???.
        if ((gameManager.isShowTribeScores() && (disableScoreboard != null && !disableScoreboard)) || currentPlayer.isAdmin() || currentPlayer.isManager() || currentPlayer.getTribe().getServerId() == tribe.getServerId()) {
            holder.points.setText(String.valueOf(TribeManager.getScoreForTribeServerId(context, tribe.getServerId())));
        } else {
            holder.points.setText("???");
        }
        holder.points.setTypeface(FontHelper.getNormalTypeFace(context));
        holder.name.setTypeface(FontHelper.getNormalTypeFace(context));

        // Outline the points badge in the tribe colour
        Drawable pointsBackground = holder.points.getBackground();
        // The cast requires the points view's background to be a GradientDrawable, and any other
        // drawable throws ClassCastException here.
        GradientDrawable shape = (GradientDrawable) pointsBackground;
        // A malformed tribe colour leaves the stroke as it was, and the header still renders.
        CommonUtils.setTribeStroke(shape, strokeWidth, tribe);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TeamViewHolder holder;
        final Tribe tribe = getGroup(groupPosition);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.leaderboard_tribe_item, parent, false);
            holder = new TeamViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.points = (TextView) convertView.findViewById(R.id.points);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.captain = (ImageView) convertView.findViewById(R.id.captain);
            convertView.setTag(holder);
        } else {
            holder = (TeamViewHolder) convertView.getTag();
        }

        // Same reload rule as getChild, checked here so the size test below looks at the tribe
        // being drawn.
        int tribeId = getGroup(groupPosition).getServerId();
        if (tribeId != activeTribeServerId) {
            activeTribeServerId = tribeId;
            activeTribeMembers = PlayerManager.getActivePlayersForTribe(context, activeTribeServerId);
        }

        if (activeTribeMembers.size() > 0) {
            final Player player = getChild(groupPosition, childPosition);
            if (player != null) {
                holder.name.setText(player.getName());
                Boolean disableScoreboard = gameManager.getCurrentGame().getDisableScoreboard();
                if (!gameManager.getCurrentPlayer().isAdmin()) {
                    gameManager.getCurrentPlayer().getTribe().getServerId();
                }
                Player currentPlayer = gameManager.getCurrentPlayer();
                // Unlike the tribe header, this check makes no exception for members of the
                // player's own tribe, and a hidden score is left blank rather than shown as ???.
                if ((gameManager.isShowGameUserScores() && (disableScoreboard != null && !disableScoreboard)) || currentPlayer.isAdmin() || currentPlayer.isManager()) {
                    holder.points.setText(String.valueOf(player.getPoints()));
                } else {
                    holder.points.setText("");
                }
                holder.points.setTypeface(FontHelper.getNormalTypeFace(context));
                holder.name.setTypeface(FontHelper.getNormalTypeFace(context));

                // The image background is filled white and outlined in the tribe colour, so it
                // must also be a GradientDrawable.
                GradientDrawable shape = (GradientDrawable) holder.image.getBackground();
                shape.setColor(Color.WHITE);
                CommonUtils.setTribeStroke(shape, strokeWidth, tribe);

                // Highlight the local player's row
                if (player.isLocal()) {
                    // Uses black when the theme primary colour is light and the theme colour
                    // itself when it is dark. Every row then gets alpha 41 of 255.
                    if (!CommonUtils.isColorDark(Color.parseColor(gameManager.currentTheme.getPrimaryColour()))) {
                        convertView.setBackgroundColor(context.getResources().getColor(R.color.black));
                    } else {
                        convertView.setBackgroundColor(Color.parseColor(GameManager.getInstance(context).currentTheme.getPrimaryColour()));
                    }
                } else {
                    convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
                }
                convertView.getBackground().setAlpha(41);
                if (!TextUtils.isEmpty(player.getS3Key())) {
                    final String path = context.getExternalCacheDir().getAbsolutePath() + "/game/" + player.getS3Key();
                    LeaderboardBitmapWorkerTask downloader = new LeaderboardBitmapWorkerTask(holder.image);
                    downloader.execute(path);
                } else {
                    if (player.isLocal()) {
                        SharedPreferences prefs = context.getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE);
                        String teamImageFile = prefs.getString("TEAM_IMAGE_FILE", "");

                        LeaderboardBitmapWorkerTask downloader = new LeaderboardBitmapWorkerTask(holder.image);
                        downloader.execute(teamImageFile);

                    } else {
                        holder.image.setImageResource(R.drawable.image_team_rank);
                    }
                }
                // Looked up for each row, and the player counts as captain only when both server
                // ids are non-null and equal.
                Player captain = PlayerManager.getCaptainForTribe(context, player.getTribe().getServerId());
                Boolean isCaptain = captain != null && player.getServerId() != null && player.getServerId().equals(captain.getServerId());
                if (isCaptain) {
                    holder.captain.setVisibility(View.VISIBLE);
                } else {
                    holder.captain.setVisibility(View.GONE);
                }
            } else {
                // A recycled view is blanked when no player is found, or it would keep the
                // previous row's text, image and captain badge.
                holder.name.setText("");
                holder.points.setText("");
                holder.image.setImageDrawable(null);
                holder.captain.setVisibility(View.GONE);
            }
        } else {
            holder.name.setText("");
            holder.points.setText("");
            holder.image.setImageDrawable(null);
            holder.captain.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Returns the tribes that have at least one active player, in scoreboard order.
     * The result is cached and only rebuilt once 10 seconds have passed since the last build.
     **/
    public ArrayList<Tribe> getActiveTribes() {
        // For example, after a build at 1000 ms, calls up to 11000 ms return the same cached list
        // object, and the first call after that rebuilds it.
        if (lastSync != 0 && lastSync + 10000 >= System.currentTimeMillis()) {
            return lastSyncedTribes;
        }
        ArrayList<Tribe> mActiveTribes = new ArrayList<Tribe>();
        // Copies the manager's list into a new ArrayList, so removing tribes below leaves the
        // manager's list untouched.
        ArrayList<Tribe> mAllTribes = new ArrayList<Tribe>(gameManager.getTribesForCurrentGameInScoreboardOrder());

        for (Tribe tribe : mAllTribes) {
            int activePlayersForTribe = PlayerManager.getActivePlayerCountForTribe(context, tribe.getServerId());
            // mActiveTribes gathers the tribes with no active players, and removeAll then strips
            // them from the copy, leaving only tribes that have players.
            if (activePlayersForTribe == 0) {
                mActiveTribes.add(tribe);
            }
        }
        mAllTribes.removeAll(mActiveTribes);
        lastSyncedTribes = mAllTribes;
        lastSync = System.currentTimeMillis();
        return mAllTribes;
    }

    static class TribeViewHolder {
        TextView name;
        TextView points;
    }

    static class TeamViewHolder {
        TextView name;
        TextView points;
        ImageView image;
        ImageView captain;
    }
}
