/*
 * Builds the rows of a settings screen for a RecyclerView, giving either player options or
 * game-manager controls depending on the mode passed in. The constructor chooses rows once, from
 * the current game, the current player and the totaliser argument. Each row is stored as a
 * localized label plus an icon, and the row set does not change afterwards. onBindViewHolder
 * relabels toggle rows from live GameManager state and, for managers, fills a pending-submission
 * count on the score-tasks row. Taps are mapped back to an integer identifier by matching the
 * row's stored label against cached translations, then passed to the SettingsListener with the
 * row's holder.
 */
package uk.co.ixbeza.app.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Game;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.PlayerManager;
import uk.co.ixbeza.app.utils.StringTranslator;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.ViewHolder> {

    /**
     * Identifiers handed to SettingsListener.settingClicked to say which row was tapped; the click
     * handler in onBindViewHolder chooses one per tap from a label match.
     */
    public static final int SOUND_TOGGLE = 1;
    public static final int SHOW_REJOIN_PIN = 2;
    public static final int SHOW_DIAGNOSTICS = 3;
    public static final int SHOW_LEAVE_GAME = 4;
    public static final int GM_SCOREBOARD_TOGGLE = 5;
    public static final int GM_PAUSE_GAME_TOGGLE = 6;
    public static final int GM_ADJUST_FINISH_TIME = 7;
    public static final int GM_SCORE_TASKS = 8;
    public static final int GM_SKIP_HOTSPOTS_TOGGLE = 9;
    public static final int GM_ACTIVATE_GAME_VIDEO = 10;
    public static final int GM_TOTALIZER = 11;
    public static final int SHOW_HIDE_PINS = 12;
    public static final int SHOW_TRANSFER_OPTION = 13;
    public static final int SHOW_TEAM_CODE = 14;
    public static final int SHOW_CHECKPOINTS_CODE = 15;
    public static final int SHOW_REQUEST_CAPTAIN = 16;

    /**
     * Also listener identifiers; listeners compare against these constants, so each value only has
     * to stay distinct from the others listed in SettingsIdentifier.
     */
    public static final int GM_ENABLE_GM_MESSAGING = 143226;
    public static final int GM_ENABLE_TEAM_MESSAGING = 1325;


    /**
     * Rows in display order; only the constructor adds to this list, so getItemCount and row
     * positions stay fixed for the adapter's life.
     */
    private final ArrayList<SettingsInfo> records = new ArrayList<SettingsInfo>();

    private final Context context;
    private final SettingsListener callback;

    /**
     * Limits the identifier passed to settingClicked to the listed constants for lint checks;
     * nothing checks it at runtime.
     */
    @IntDef({SOUND_TOGGLE, SHOW_REJOIN_PIN, SHOW_DIAGNOSTICS, SHOW_LEAVE_GAME, GM_SCOREBOARD_TOGGLE, GM_PAUSE_GAME_TOGGLE, GM_ADJUST_FINISH_TIME, GM_SCORE_TASKS, GM_SKIP_HOTSPOTS_TOGGLE, GM_ACTIVATE_GAME_VIDEO, GM_TOTALIZER, SHOW_HIDE_PINS, SHOW_TRANSFER_OPTION,
            SHOW_TEAM_CODE, GM_ENABLE_TEAM_MESSAGING, GM_ENABLE_GM_MESSAGING, SHOW_CHECKPOINTS_CODE, SHOW_REQUEST_CAPTAIN})

    public @interface SettingsIdentifier {
    }

    /**
     * Translated labels cached at construction; they are both the text stored in each row and the
     * keys the click handler matches against, so a row is recognised by its text.
     */
    private final String actionEnableSounds;
    private final String actionShowTeamCode;
    private final String actionShowCheckpointsCode;
    private final String actionShowRejoinPin;
    private final String actionShowDiagnostics;
    private final String toggleTeamMapPins;
    private final String alertTransferOption;
    private final String alertRequestCaptain;
    private final String alertTitleLeaveGame;

    private final String gmActionPauseTitle;
    private final String gmActionEnableScoresTitle;
    private final String gmActionAdjustFinishTimeButton;
    private final String gmActionScoreTasksButton;
    private final String gmActionActivateGameVideo;
    private final String gmActionSkipHotspotsPermitted;
    private final String toggleTotaliser;
    private final String gmActionEnableGmMessaging;
    private final String gmActionTeamMessaging;

    @IntDef({MODE_STANDARD, MODE_COLLABORATION})
    public @interface SettingsMode {
    }

    public static final int MODE_STANDARD = 1;
    public static final int MODE_GAME_MANAGER = 2;

    @IntDef({MODE_SETTINGS, MODE_GAME_MANAGER})
    public @interface GameMode {
    }

    /**
     * MODE_SETTINGS shares the value 1 with MODE_STANDARD, and MODE_COLLABORATION shares 2 with
     * MODE_GAME_MANAGER, so either name of a pair selects the same branch in the constructor.
     */
    public static final int MODE_SETTINGS = 1;
    public static final int MODE_COLLABORATION = 2;


    // totalzer: 2 adds the totaliser toggle in game manager mode
    public SettingsAdapter(Context context, SettingsListener callback, @SettingsAdapter.GameMode int mode ,
                           int totalzer
    ) {
        // MODE_SETTINGS builds player rows and MODE_GAME_MANAGER builds manager rows; any other
        // value leaves the list empty. Game flags that change later do not add or remove rows
        // until a new adapter is made.
        this.context = context;
        this.callback = callback;

        // Either may be null; every rule below checks the game for null first, so with no game
        // only the unconditional rows appear.
        Game currentGame = GameManager.getInstance(context).getCurrentGame();
        Player currentPlayer = GameManager.getInstance(context).getCurrentPlayer();


        // Each label is looked up by resource id with its key name; onBindViewHolder looks the
        // same keys up again and compares by equality, so both lookups must return the same text.
        actionEnableSounds = StringTranslator.getInstance(context).localizedStringForKey(R.string.action_enable_sounds, "action_enable_sounds", (Object[]) null);
        actionShowTeamCode = StringTranslator.getInstance(context).localizedStringForKey(R.string.action_show_team_code, "action_show_team_code", (Object[]) null);
        actionShowCheckpointsCode = StringTranslator.getInstance(context).localizedStringForKey(R.string.action_show_checkpoints, "action_show_checkpoints", (Object[]) null);
        actionShowRejoinPin = StringTranslator.getInstance(context).localizedStringForKey(R.string.action_show_rejoin_pin, "action_show_rejoin_pin", (Object[]) null);
        actionShowDiagnostics = StringTranslator.getInstance(context).localizedStringForKey(R.string.action_show_diagnostics, "action_show_diagnostics", (Object[]) null);
        toggleTeamMapPins = StringTranslator.getInstance(context).localizedStringForKey(R.string.toggle_team_map_pins, "toggle_team_map_pins", (Object[]) null);
        alertTransferOption = StringTranslator.getInstance(context).localizedStringForKey(R.string.action_transfer, "action_transfer", (Object[]) null);
        alertRequestCaptain = StringTranslator.getInstance(context).localizedStringForKey(R.string.action_request_captain, "action_request_captain", (Object[]) null);
        alertTitleLeaveGame = StringTranslator.getInstance(context).localizedStringForKey(R.string.alert_title_leave_game, "alert_title_leave_game", (Object[]) null);
        gmActionPauseTitle = StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_pause_title, "gm_action_pause_title", (Object[]) null);
        gmActionEnableScoresTitle = StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_enable_scores_title, "gm_action_enable_scores_title", (Object[]) null);
        gmActionAdjustFinishTimeButton = StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_adjust_finish_time_button, "gm_action_adjust_finish_time_button", (Object[]) null);
        gmActionScoreTasksButton = StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_score_tasks_button, "gm_action_score_tasks_button", (Object[]) null);
        gmActionActivateGameVideo = StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_activate_game_video, "gm_action_activate_game_video", (Object[]) null);
        gmActionSkipHotspotsPermitted = StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_enable_skip, "gm_action_enable_skip", (Object[]) null);
        toggleTotaliser = StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_enable_totaliser_title, "gm_action_enable_totaliser_title", (Object[]) null);
        gmActionEnableGmMessaging = StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_enable_gm_messaging_title, "gm_action_enable_gm_messaging_title", (Object[]) null);
        gmActionTeamMessaging = StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_enable_team_messaging_title, "gm_action_enable_team_messaging_title", (Object[]) null);


        if (mode == MODE_SETTINGS) {
            // The sounds row appears only when the game's sounds value is exactly "active" or
            // "inactive"; any other value, or no game, hides it.
            if ((currentGame != null && currentGame.getSounds().equals("active")) || (currentGame != null && currentGame.getSounds().equals("inactive"))) {
                records.add(new SettingsInfo(actionEnableSounds, R.drawable.circle_icon_sounds, ""));
            }

            // Team code is shown only to the captain of the player's tribe
            if (currentGame != null && currentGame.isCaptainsEnabled() && !currentGame.isPlayerSelectsTribe()  && (currentPlayer != null) && (currentPlayer.getTribe() != null) && PlayerManager.getCaptainForTribe(context, currentPlayer.getTribe().getServerId()) != null && currentPlayer.isCaptain()) {
                // Besides being captain, the player needs a tribe for which PlayerManager reports
                // a captain, in a game with captains enabled where players do not pick their own
                // tribe.
                records.add(new SettingsInfo(actionShowTeamCode, R.drawable.circle_icon_diagnostics, ""));
            }

            // Uses the same captain checks as the team code, but requires captain checkpoints
            // instead of fixed tribes, so a captain can see both rows.
            if (currentGame != null && currentGame.isCaptainsEnabled() && currentGame.isCaptainCheckpointsEnabled() && (currentPlayer != null) && (currentPlayer.getTribe() != null) && PlayerManager.getCaptainForTribe(context, currentPlayer.getTribe().getServerId()) != null && currentPlayer.isCaptain()) {
                records.add(new SettingsInfo(actionShowCheckpointsCode, R.drawable.circle_icon_diagnostics, ""));
            }

            if ((currentGame != null) && currentGame.isRejoinPinEnabled()) {
            }

            // Diagnostics is added unconditionally, so settings mode always lists at least this
            // row and the leave-game row.
            records.add(new SettingsInfo(actionShowDiagnostics, R.drawable.circle_icon_diagnostics, ""));

            if ((currentGame != null) && currentGame.isRejoinPinEnabled()) {
            }

            // Needs both request-captain and captains enabled on the game.
            if (currentGame != null && currentGame.isRequestCaptainEnabled() && currentGame.isCaptainsEnabled()) {records.add(new SettingsInfo(alertRequestCaptain, R.drawable.circle_icon_gm_messaging, ""));}

            // Leave game is added last, so it stays at the bottom of the player list.
            records.add(new SettingsInfo(alertTitleLeaveGame, R.drawable.circle_icon_leave_game, ""));
        }

        if (mode == MODE_GAME_MANAGER) {
            // Pause and adjust-finish-time use the same test: both appear only when the game's
            // play duration is 0 minutes.
            if ((currentGame != null) && currentGame.getGamePlayDurationMinutes() == 0) {
                records.add(new SettingsInfo(gmActionPauseTitle, R.drawable.circle_icon_pause, ""));
            }

            // The scoreboard toggle appears only when the game's disable-scoreboard value is 0.
            if ((currentGame != null) && currentGame.getDisableScoreboardMinutes() == 0) {
                records.add(new SettingsInfo(gmActionEnableScoresTitle, R.drawable.circle_icon_diagnostics, ""));
            }

            if ((currentGame != null) && currentGame.getGamePlayDurationMinutes() == 0) {
                records.add(new SettingsInfo(gmActionAdjustFinishTimeButton, R.drawable.circle_icon_timer, ""));
            }

            // Score tasks is always present for managers; its "0" is stored in custom, while the
            // number shown in the row is set in onBindViewHolder.
            records.add(new SettingsInfo(gmActionScoreTasksButton, R.drawable.circle_icon_score, "0"));

            if ((currentGame != null) && currentGame.isSequencedHotspotsEnabled()) {
                records.add(new SettingsInfo(gmActionSkipHotspotsPermitted, R.drawable.circle_icon_ff, ""));
            }

            if ((currentGame != null) && currentGame.isGameManagerVideos()) {
                records.add(new SettingsInfo(gmActionActivateGameVideo, R.drawable.circle_icon_film, ""));
            }
            // Only in totaliser selection mode
            if (totalzer==2) {
                // Depends only on the totalzer argument being 2 and not on the game, so this row
                // can appear even with no current game.
                records.add(new SettingsInfo(toggleTotaliser, R.drawable.circle_icon_toggle, ""));
            }

            // Both messaging rows are always added, team messaging first, and they close the
            // manager list.
            records.add(new SettingsInfo(gmActionTeamMessaging, R.drawable.circle_icon_team_messaging, ""));
            records.add(new SettingsInfo(gmActionEnableGmMessaging, R.drawable.circle_icon_gm_messaging, ""));

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; every row uses one
        // layout, so viewType is not consulted.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // The stored name is written first and then overwritten below for rows that have an on/off
        // wording.
        final SettingsInfo settingsInfo = records.get(position);

        holder.name.setText(settingsInfo.name);

        // State is read fresh on every bind, so rebinding a row after a toggle shows the opposite
        // label.
        Game currentGame = GameManager.getInstance(context).getCurrentGame();

        GameManager gameManager = GameManager.getInstance(context);

        // Sounds
        if (settingsInfo.name.equals(StringTranslator.getInstance(context).localizedStringForKey(R.string.action_enable_sounds, "action_enable_sounds", (Object[]) null))) {
            // Only the shown text flips, to the disable wording when sounds are "active";
            // settingsInfo.name keeps the enable label, so the click handler still matches
            // actionEnableSounds.
            holder.name.setText((((currentGame != null) && currentGame.getSounds().equals("active"))) ? StringTranslator.getInstance(context).localizedStringForKey(R.string.action_disable_sounds, "action_disable_sounds", (Object[]) null) : StringTranslator.getInstance(context).localizedStringForKey(R.string.action_enable_sounds, "action_enable_sounds", (Object[]) null));
        }

        // Scoreboard
        if (settingsInfo.name.equals(StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_enable_scores_title, "gm_action_enable_scores_title", (Object[]) null))) {
            // Same pattern: when GameManager reports scores shown, the row reads with the disable
            // title, otherwise with the enable title.
            holder.name.setText((gameManager.isShowGameUserScores()) ? StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_disable_scores_title, "gm_action_disable_scores_title", (Object[]) null) : StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_enable_scores_title, "gm_action_enable_scores_title", (Object[]) null));
        }

        // Pause Game
        if (settingsInfo.name.equals(StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_pause_title, "gm_action_pause_title", (Object[]) null))) {
            // A paused game shows the resume title, yet the tap still reports GM_PAUSE_GAME_TOGGLE
            // because matching uses the stored pause label.
            holder.name.setText((gameManager.isGamePaused()) ? StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_resume_title, "gm_action_resume_title", (Object[]) null) : StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_pause_title, "gm_action_pause_title", (Object[]) null));
        }

        // Team Pins
        if (settingsInfo.name.equals(StringTranslator.getInstance(context).localizedStringForKey(R.string.toggle_team_map_pins, "toggle_team_map_pins", (Object[]) null))) {
            // The wording here comes from separate enable and disable keys, not from the key the
            // row is matched on.
            holder.name.setText(gameManager.isTeamPinsAllowed() ? StringTranslator.getInstance(context).localizedStringForKey(R.string.disable_team_pins, "disable_team_pins", (Object[]) null) : StringTranslator.getInstance(context).localizedStringForKey(R.string.enable_team_pins, "enable_team_pins", (Object[]) null));
        }

        // Skip Hotspots
        if (settingsInfo.name.equals(StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_enable_skip, "gm_action_enable_skip", (Object[]) null))) {
            // Allowed skipping shows the disable wording; otherwise the row keeps its enable text.
            holder.name.setText(gameManager.isSkipHotspotsAllowed() ? StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_disable_skip, "gm_action_disable_skip", (Object[]) null) : StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_enable_skip, "gm_action_enable_skip", (Object[]) null));
        }

        // Totaliser
        if (settingsInfo.name.equals(StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_enable_totaliser_title, "gm_action_enable_totaliser_title", (Object[]) null))) {
            // The totaliser row reads as disable while GameManager reports the grand total on.
            holder.name.setText((gameManager.isGrandTotal()) ? StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_disable_totaliser_title, "gm_action_disable_totaliser_title", (Object[]) null) : StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_enable_totaliser_title, "gm_action_enable_totaliser_title", (Object[]) null));
        }

        // GM messaging
        if (settingsInfo.name.equals(StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_enable_gm_messaging_title, "gm_action_enable_gm_messaging_title", (Object[]) null))) {holder.name.setText((gameManager.isGmMessagingEnabled()) ? StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_disable_gm_messaging_title, "gm_action_disable_gm_messaging_title", (Object[]) null) : StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_enable_gm_messaging_title, "gm_action_enable_gm_messaging_title", (Object[]) null));}

            // Team messaging
            if (settingsInfo.name.equals(StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_enable_team_messaging_title, "gm_action_enable_team_messaging_title", (Object[]) null))) {
                // Follows the same rule; with both messaging flags on, both rows read as disable.
                holder.name.setText((gameManager.isTeamMessagingEnabled()) ? StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_disable_team_messaging_title, "gm_action_disable_team_messaging_title", (Object[]) null) : StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_enable_team_messaging_title, "gm_action_enable_team_messaging_title", (Object[]) null));
            }

        // Update the item views
        holder.icon.setImageResource(settingsInfo.icon);

        // Update the counts

        if (gameManager.getCurrentPlayer() != null && gameManager.getCurrentPlayer().isManager()) {
            // For a manager this query runs on every bind of every row. It counts notifications
            // with verb "submitted" and marked 0, and only the row count is used. The database is
            // the helper's shared one (ORMLite keeps using it), so it is left open.
            {
                SQLiteDatabase db = GameManager.getInstance(context).getDatabaseHelper().getReadableDatabase();

                String sql = "SELECT notifications._id _id, verb, message, marked, time, actor_id, teams.name player_name, teams.s3_key player_s3key, teams.local player_local, teams.manager player_manager, teams.tribe_id tribe_id  FROM notifications " + " LEFT OUTER JOIN teams ON notifications.actor_id = teams._id WHERE verb = ? AND marked = 0 ORDER BY _id desc";
                // The verb is bound as a parameter, and the LEFT OUTER JOIN keeps notifications
                // with no matching team, so they still count.
                Cursor cursor = db.rawQuery(sql, new String[]{"submitted"});
                int count = cursor.getCount();
                cursor.close();

                // Only the score-tasks row shows the count; for example, 3 unmarked submissions
                // shows "3". Other rows get empty text, which clears a value left on a recycled
                // view.
                if (settingsInfo.name.equals(StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_score_tasks_button, "gm_action_score_tasks_button", (Object[]) null))) {
                    holder.custom.setText(Integer.toString(count));
                } else {
                    holder.custom.setText("");
                }

            }
        }

        // A new listener is set on each bind, replacing whatever a recycled wrapper held; with a
        // null callback no listener is attached here.
        if (callback != null) {
            holder.wrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The stored label is compared with the cached strings in order and the first
                    // match wins, so two keys with the same translation would both report the
                    // earlier identifier. A label with no match calls nothing.
                    if (settingsInfo.name.equals(actionEnableSounds)) {
                        callback.settingClicked(SOUND_TOGGLE, holder);
                    } else if (settingsInfo.name.equals(actionShowTeamCode)) {
                        callback.settingClicked(SHOW_TEAM_CODE, holder);
                    } else if (settingsInfo.name.equals(actionShowCheckpointsCode)) {
                        callback.settingClicked(SHOW_CHECKPOINTS_CODE, holder);
                    } else if (settingsInfo.name.equals(actionShowRejoinPin)) {
                        callback.settingClicked(SHOW_REJOIN_PIN, holder);
                    } else if (settingsInfo.name.equals(actionShowDiagnostics)) {
                        callback.settingClicked(SHOW_DIAGNOSTICS, holder);
                    } else if (settingsInfo.name.equals(toggleTeamMapPins)) {
                        callback.settingClicked(SHOW_HIDE_PINS, holder);
                    } else if (settingsInfo.name.equals(alertTransferOption)) {
                        callback.settingClicked(SHOW_TRANSFER_OPTION, holder);
                    } else if (settingsInfo.name.equals(alertTitleLeaveGame)) {
                        callback.settingClicked(SHOW_LEAVE_GAME, holder);
                    } else if (settingsInfo.name.equals(alertRequestCaptain)) {
                        callback.settingClicked(SHOW_REQUEST_CAPTAIN, holder);
                    }

                    // Game Manager
                    else if (settingsInfo.name.equals(gmActionPauseTitle)) {
                        callback.settingClicked(GM_PAUSE_GAME_TOGGLE, holder);
                    } else if (settingsInfo.name.equals(gmActionEnableScoresTitle)) {
                        callback.settingClicked(GM_SCOREBOARD_TOGGLE, holder);
                    } else if (settingsInfo.name.equals(gmActionAdjustFinishTimeButton)) {
                        callback.settingClicked(GM_ADJUST_FINISH_TIME, holder);
                    } else if (settingsInfo.name.equals(gmActionScoreTasksButton)) {
                        callback.settingClicked(GM_SCORE_TASKS, holder);
                    } else if (settingsInfo.name.equals(gmActionSkipHotspotsPermitted)) {
                        callback.settingClicked(GM_SKIP_HOTSPOTS_TOGGLE, holder);
                    } else if (settingsInfo.name.equals(gmActionActivateGameVideo)) {
                        callback.settingClicked(GM_ACTIVATE_GAME_VIDEO, holder);
                    } else if (settingsInfo.name.equals(toggleTotaliser)) {
                        callback.settingClicked(GM_TOTALIZER, holder);
                    } else if (settingsInfo.name.equals(gmActionEnableGmMessaging)) {
                        callback.settingClicked(GM_ENABLE_GM_MESSAGING, holder);
                    } else if (settingsInfo.name.equals(gmActionTeamMessaging)) {
                        callback.settingClicked(GM_ENABLE_TEAM_MESSAGING, holder);
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * Holds the four views of settings_item, found once per inflation; the holder is passed to the
     * listener so the tapped row can be changed.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public ImageView icon;
        public RelativeLayout wrapper;
        public TextView custom;

        public ViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            icon = (ImageView) view.findViewById(R.id.icon);
            wrapper = (RelativeLayout) view.findViewById(R.id.wrapper);
            custom = (TextView) view.findViewById(R.id.custom);
        }
    }

    /**
     * One row: name is both the text and the row's identity for clicks, icon is a drawable
     * resource id, and custom is the extra text supplied by the constructor.
     */
    public static class SettingsInfo {
        public String name;
        public int icon;
        public String custom;

        SettingsInfo(final String name, final int icon, String custom) {
            this.name = name;
            this.icon = icon;
            this.custom = custom;
        }

    }

    /**
     * Receives one of the SettingsIdentifier values and the holder of the tapped row; it is called
     * from the row's click listener.
     */
    public interface SettingsListener {
        void settingClicked(@SettingsAdapter.SettingsIdentifier int identifier, ViewHolder holder);
    }
}
