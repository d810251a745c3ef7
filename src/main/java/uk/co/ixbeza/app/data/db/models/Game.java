/*
 * Holds one game both as parsed JSON and as a row in the games table. Scalar settings are @Expose
 * fields that are also columns. List settings come in two kinds. Some are serialized whole into
 * one column: map ids, referenced maps, scheduled messages and routes. The rest exist only as JSON
 * lists, and three of those (task groups, tribes and licensee maps) have matching OrmLite foreign
 * collections that are filled when the game is read back. getTaskGroups, getTribes and
 * getLicenseeMaps prefer the stored rows and fall back to the JSON lists. The static helpers read
 * collectables from the database through OpenHelperManager.
 */
package uk.co.ixbeza.app.data.db.models;

import android.content.Context;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import uk.co.ixbeza.app.data.db.DatabaseHelper;

/**
 * A game: its settings, and (once stored) its task groups, tribes and maps. Lists read from JSON
 * are kept in the getSerialised*() fields; after DownloadManager stores them they are read from
 * the database.
 */
@DatabaseTable(tableName = "games")
public class Game {

    /**
     * Local primary key generated on insert; serverId holds the server's id for the same game.
     */
    @DatabaseField(generatedId = true)
    int id;

    @Expose
    @SerializedName("id")
    @DatabaseField(columnName = "server_id")
    int serverId;

    @Expose
    @SerializedName("code")
    @DatabaseField(columnName = "code")
    String code;

    @Expose
    @SerializedName("name")
    @DatabaseField(columnName = "name")
    String name;

    @Expose
    @SerializedName("version")
    @DatabaseField(columnName = "version")
    int version;

    @Expose
    @SerializedName("start")
    @DatabaseField(columnName = "start")
    String start;

    @Expose
    @SerializedName("finish")
    @DatabaseField(columnName = "finish")
    String finish;

    /**
     * Seconds.
     */
    @Expose
    @SerializedName("total_duration")
    @DatabaseField(columnName = "total_duration")
    long totalDuration;

    /**
     * Above zero for a rolling game: each player's clock runs from their own start.
     */
    @Expose
    @SerializedName("game_play_duration_minutes")
    @DatabaseField(columnName = "game_play_duration_minutes")
    int gamePlayDurationMinutes;

    @Expose
    @SerializedName("event_start")
    @DatabaseField(columnName = "event_start")
    String eventStart;

    @Expose
    @SerializedName("show_timer")
    @DatabaseField(columnName = "show_timer")
    boolean showTimer;

    @Expose
    @SerializedName("finish_message")
    @DatabaseField(columnName = "finish_message")
    String finishMessage;

    /**
     * Boxed, so it is null when the JSON leaves it out.
     */
    @Expose
    @SerializedName("default_map")
    @DatabaseField(columnName = "default_map")
    Integer defaultMap;

    /**
     * Server ids of the game's maps; 0 stands for the outdoor (Google) map.
     */
    @Expose
    @SerializedName("map_ids")
    @DatabaseField(columnName = "map_ids", dataType = DataType.SERIALIZABLE)
    ArrayList<Integer> mapIds;

    /**
     * Maps that steps unlock, so closed at the start.
     */
    @Expose
    @SerializedName("referenced_maps")
    @DatabaseField(columnName = "referenced_maps", dataType = DataType.SERIALIZABLE)
    ArrayList<Integer> referencedMaps;

    /**
     * JSON only, with no column, so it is null after a database read; the stored rows come through
     * licenseeMapRows instead.
     */
    @Expose
    @SerializedName("licensee_maps")
    List<LicenseeMap> licenseeMaps;

    /**
     * OrmLite fills this when the game is read from the database; it is null on a game parsed from
     * JSON. It is lazy, so each iteration queries the database.
     */
    @ForeignCollectionField(eager = false)
    ForeignCollection<LicenseeMap> licenseeMapRows;

    /**
     * Like the other primitive booleans below, this reads false when the JSON omits it.
     */
    @Expose
    @SerializedName("indoor_map_preview_enabled")
    @DatabaseField(columnName = "indoor_map_preview_enabled")
    boolean indoorMapPreviewEnabled;

    @Expose
    @SerializedName("hybrid_enabled")
    @DatabaseField(columnName = "hybrid_enabled")
    boolean hybridEnabled;

    @Expose
    @SerializedName("navigation_enabled")
    @DatabaseField(columnName = "navigation_enabled")
    boolean navigationEnabled;

    @Expose
    @SerializedName("driving_navigation_enabled")
    @DatabaseField(columnName = "driving_navigation_enabled")
    boolean drivingNavigationEnabled;

    @Expose
    @SerializedName("unlock_via_tap_enabled")
    @DatabaseField(columnName = "unlock_via_tap_enabled")
    boolean unlockViaTapEnabled;

    @Expose
    @SerializedName("skip_scanning_enabled")
    @DatabaseField(columnName = "skip_scanning_enabled")
    boolean skipScanningEnabled;

    @Expose
    @SerializedName("team_locations")
    @DatabaseField(columnName = "team_locations")
    boolean teamLocations;

    @Expose
    @SerializedName("anonymous_team_locations")
    @DatabaseField(columnName = "anonymous_team_locations")
    boolean anonymousTeamLocations;

    /**
     * JSON only; getTaskGroups returns it only while taskGroupRows is null.
     */
    @Expose
    @SerializedName("task_groups")
    List<TaskGroup> taskGroups;

    /**
     * Lazy collection of the TaskGroup rows that point at this game; OrmLite can fill it only
     * because TaskGroup has a foreign Game field.
     */
    @ForeignCollectionField(eager = false)
    ForeignCollection<TaskGroup> taskGroupRows;

    /**
     * JSON only; getTribes copies it when no stored rows are present.
     */
    @Expose
    @SerializedName("tribes")
    List<Tribe> tribes;

    @ForeignCollectionField(eager = false)
    ForeignCollection<Tribe> tribeRows;

    /**
     * JSON only, with no foreign collection in this class, so getSerialisedGameVideos returns null
     * for a game read from the database.
     */
    @Expose
    @SerializedName("game_videos")
    List<GameVideo> gameVideos;

    /**
     * JSON only as well; stored collectables are read through getAllCollectables, which returns
     * every stored collectable without filtering by game.
     */
    @Expose
    @SerializedName("collectables")
    List<Collectable> collectables;

    @Expose
    @SerializedName("sequence_locations")
    List<SequencedLocation> sequenceLocations;

    /**
     * Stored as one Java-serialized blob, so ScheduledMessage must be Serializable. An
     * incompatible change to that class makes stored games unreadable.
     */
    @Expose
    @SerializedName("scheduled_messages")
    @DatabaseField(columnName = "scheduled_messages", dataType = DataType.SERIALIZABLE)
    ArrayList<ScheduledMessage> scheduledMessages;

    /**
     * foreignAutoCreate inserts an unsaved tutorial object when the game row is created;
     * auto-refresh loads it back whenever the game is read.
     */
    @Expose
    @SerializedName("tutorial_object")
    @DatabaseField(columnName = "tutorial_object_id", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3, foreignAutoCreate = true)
    TutorialObject tutorialObject;

    /**
     * A serialized blob like scheduledMessages, so MapRoute must be Serializable too.
     */
    @Expose
    @SerializedName("routes")
    @DatabaseField(columnName = "routes", dataType = DataType.SERIALIZABLE)
    ArrayList<MapRoute> routes;

    /**
     * JSON only, so getGameInterstitials returns null for a game read from the database.
     */
    @Expose
    @SerializedName("game_interstitials")
    List<GameInterstitial> gameInterstitials;

    @Expose
    @SerializedName("game_information")
    @DatabaseField(columnName = "game_information")
    String gameInformation;

    /**
     * Not part of the JSON; it is kept locally as a serialized blob and changed through
     * setGoalPageStatus.
     */
    @DatabaseField(columnName = "goal_page_status", dataType = DataType.SERIALIZABLE)
    GoalPageStatus goalPageStatus;

    /**
     * Boxed, so it is null when the JSON omits it; the setter takes a primitive and can only store
     * true or false.
     */
    @Expose
    @SerializedName("scoreboard_visibility_for_game_users")
    @DatabaseField(columnName = "scoreboard_visibility_for_game_users")
    Boolean scoreboardVisibilityForGameUsers;

    @Expose
    @SerializedName("scoreboard_visibility_for_tribes")
    @DatabaseField(columnName = "scoreboard_visibility_for_tribes")
    boolean scoreboardVisibilityForTribes;

    @Expose
    @SerializedName("grand_total_enabled")
    @DatabaseField(columnName = "grand_total_enabled")
    boolean grandTotalEnabled;

    /**
     * Defaults to false when the JSON omits it; because it is boxed, an explicit JSON null can
     * still leave it null.
     */
    @Expose
    @SerializedName("disable_scoreboard")
    @DatabaseField(columnName = "disable_scoreboard")
    Boolean disableScoreboard = false;

    @Expose
    @SerializedName("disable_scoreboard_minutes")
    @DatabaseField(columnName = "disable_scoreboard_minutes")
    int disableScoreboardMinutes;

    @Expose
    @SerializedName("scoreboard_sorting_order")
    @DatabaseField(columnName = "scoreboard_sorting_order")
    String scoreboardSortingOrder;

    @Expose
    @SerializedName("tribe_score_in_nav_only")
    @DatabaseField(columnName = "tribe_score_in_nav_only")
    boolean tribeScoreInNavOnly;

    @Expose
    @SerializedName("messaging_option")
    @DatabaseField(columnName = "messaging_option")
    String messagingOption;

    /**
     * "active" or "inactive".
     */
    @Expose
    @SerializedName("sounds")
    @DatabaseField(columnName = "sounds")
    String sounds;

    @Expose
    @SerializedName("support_contact_number")
    @DatabaseField(columnName = "support_contact_number")
    String supportContactNumber;

    /**
     * "high" or "low".
     */
    @Expose
    @SerializedName("media_quality")
    @DatabaseField(columnName = "media_quality")
    String mediaQuality;

    @Expose
    @SerializedName("photo_sharing_text")
    @DatabaseField(columnName = "photo_sharing_text")
    String photoSharingText;

    @Expose
    @SerializedName("twitter_sharing_text")
    @DatabaseField(columnName = "twitter_sharing_text")
    String twitterSharingText;

    @Expose
    @SerializedName("facebook_sharing_enabled")
    @DatabaseField(columnName = "facebook_sharing_enabled")
    boolean facebookSharingEnabled;

    @Expose
    @SerializedName("twitter_sharing_enabled")
    @DatabaseField(columnName = "twitter_sharing_enabled")
    boolean twitterSharingEnabled;

    @Expose
    @SerializedName("instagram_sharing_enabled")
    @DatabaseField(columnName = "instagram_sharing_enabled")
    boolean instagramSharingEnabled;

    @Expose
    @SerializedName("photo_sharing")
    @DatabaseField(columnName = "photo_sharing")
    boolean photoSharing;

    @Expose
    @SerializedName("auto_scoring")
    @DatabaseField(columnName = "auto_scoring")
    boolean autoScoring;

    /**
     * JSON object text mapping string keys to translated text.
     */
    @Expose
    @SerializedName("translation_strings")
    @DatabaseField(columnName = "translation_strings")
    String translationStrings;

    @Expose
    @SerializedName("live_gameplay")
    @DatabaseField(columnName = "live_gameplay")
    boolean liveGameplay;

    @Expose
    @SerializedName("collectables_enabled")
    @DatabaseField(columnName = "collectables_enabled")
    boolean collectablesEnabled;

    @Expose
    @SerializedName("photo_wall_enabled")
    @DatabaseField(columnName = "photo_wall_enabled")
    boolean photoWallEnabled;

    @Expose
    @SerializedName("goal_page_enabled")
    @DatabaseField(columnName = "goal_page_enabled")
    boolean goalPageEnabled;

    @Expose
    @SerializedName("game_information_enabled")
    @DatabaseField(columnName = "game_information_enabled")
    boolean gameInformationEnabled;

    @Expose
    @SerializedName("user_auth_required")
    @DatabaseField(columnName = "user_auth_required")
    boolean userAuthRequired;

    @Expose
    @SerializedName("captains_enabled")
    @DatabaseField(columnName = "captains_enabled")
    boolean captainsEnabled;

    @Expose
    @SerializedName("captain_checkpoints_enabled")
    @DatabaseField(columnName = "captain_checkpoints_enabled")
    boolean captainCheckpointsEnabled;

    @Expose
    @SerializedName("checkpoints_skip_enabled")
    @DatabaseField(columnName = "checkpoints_skip_enabled")
    boolean checkpointsSkipEnabled;

    @Expose
    @SerializedName("join_via_tribe_code_enabled")
    @DatabaseField(columnName = "join_via_tribe_code_enabled")
    boolean joinViaTribeCodeEnabled;

    @Expose
    @SerializedName("player_selects_tribe")
    @DatabaseField(columnName = "player_selects_tribe")
    boolean playerSelectsTribe;

    @Expose
    @SerializedName("rejoin_pin_enabled")
    @DatabaseField(columnName = "rejoin_pin_enabled")
    boolean rejoinPinEnabled;

    @Expose
    @SerializedName("request_captain_enabled")
    @DatabaseField(columnName = "request_captain_enabled")
    boolean requestCaptainEnabled;

    @Expose
    @SerializedName("game_manager_videos")
    @DatabaseField(columnName = "game_manager_videos")
    boolean gameManagerVideos;

    @Expose
    @SerializedName("collaborative")
    @DatabaseField(columnName = "collaborative")
    boolean collaborative;

    @Expose
    @SerializedName("coachmark_enabled")
    @DatabaseField(columnName = "coachmark_enabled")
    boolean coachmarkEnabled;

    @Expose
    @SerializedName("demo_mode")
    @DatabaseField(columnName = "demo_mode")
    boolean demoMode;

    @Expose
    @SerializedName("end_of_game_store_review")
    @DatabaseField(columnName = "end_of_game_store_review")
    boolean endOfGameStoreReview;

    @Expose
    @SerializedName("force_rejoin_on_low_battery")
    @DatabaseField(columnName = "force_rejoin_on_low_battery")
    boolean forceRejoinOnLowBattery;

    @Expose
    @SerializedName("open_tasks_from_map")
    @DatabaseField(columnName = "open_tasks_from_map")
    boolean openTasksFromMap;

    @Expose
    @SerializedName("routes_enabled")
    @DatabaseField(columnName = "routes_enabled")
    boolean routesEnabled;

    @Expose
    @SerializedName("send_answers_enabled")
    @DatabaseField(columnName = "send_answers_enabled")
    boolean sendAnswersEnabled;

    @Expose
    @SerializedName("sequenced_hotspots_enabled")
    @DatabaseField(columnName = "sequenced_hotspots_enabled")
    boolean sequencedHotspotsEnabled;

    @Expose
    @SerializedName("sequenced_hotspots_permit_skip")
    @DatabaseField(columnName = "sequenced_hotspots_permit_skip")
    boolean sequencedHotspotsPermitSkip;

    @Expose
    @SerializedName("show_new_tasks_notifications")
    @DatabaseField(columnName = "show_new_tasks_notifications")
    boolean showNewTasksNotifications;

    /**
     * A stream game polls the server's event stream; others only join.
     */
    @Expose
    @SerializedName("stream")
    @DatabaseField(columnName = "stream")
    boolean stream;

    @Expose
    @SerializedName("team_locations_enabled")
    @DatabaseField(columnName = "team_locations_enabled")
    boolean teamLocationsEnabled;

    @Expose
    @SerializedName("show_tutorial")
    @DatabaseField(columnName = "show_tutorial")
    boolean showTutorial;

    @Expose
    @SerializedName("event_is_core_site_booking")
    @DatabaseField(columnName = "event_is_core_site_booking")
    boolean eventIsCoreSiteBooking;

    public int getId() {
        return id;
    }

    public int getServerId() {
        return serverId;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    public String getStart() {
        return start;
    }

    /**
     * The setters change only this object; the row changes once the caller saves it through the
     * game Dao.
     */
    public void setStart(String start) {
        this.start = start;
    }

    public String getFinish() {
        return finish;
    }

    public void setFinish(String finish) {
        this.finish = finish;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    public int getGamePlayDurationMinutes() {
        return gamePlayDurationMinutes;
    }

    public void setGamePlayDurationMinutes(int gamePlayDurationMinutes) {
        this.gamePlayDurationMinutes = gamePlayDurationMinutes;
    }

    public String getEventStart() {
        return eventStart;
    }

    public boolean shouldShowTimer() {
        return showTimer;
    }

    public String getFinishMessage() {
        return finishMessage;
    }

    public Integer getDefaultMap() {
        return defaultMap;
    }

    /**
     * Returns the stored list itself, so a caller's changes alter this game's map list; it is null
     * if the JSON had none.
     */
    public ArrayList<Integer> getMapIds() {
        return mapIds;
    }

    public ArrayList<Integer> getReferencedMaps() {
        return referencedMaps;
    }

    /**
     * Null for a game read from the database; getLicenseeMaps handles both cases.
     */
    public List<LicenseeMap> getSerialisedLicenseeMaps() {
        return licenseeMaps;
    }

    public boolean isIndoorMapPreviewEnabled() {
        return indoorMapPreviewEnabled;
    }

    public boolean isHybridEnabled() {
        return hybridEnabled;
    }

    public boolean isNavigationEnabled() {
        return navigationEnabled;
    }

    public boolean isDrivingNavigationEnabled() {
        return drivingNavigationEnabled;
    }

    public boolean isUnlockViaTapEnabled() {
        return unlockViaTapEnabled;
    }

    public boolean isSkipScanningEnabled() {
        return skipScanningEnabled;
    }

    public boolean isTeamLocations() {
        return teamLocations;
    }

    public boolean getAnonymousTeamLocations() {
        return anonymousTeamLocations;
    }

    /**
     * The raw JSON list, which is null for a game read from the database; getTaskGroups handles
     * both cases.
     */
    public List<TaskGroup> getSerialisedTaskGroups() {
        return taskGroups;
    }

    public List<Tribe> getSerialisedTribes() {
        return tribes;
    }

    public List<GameVideo> getSerialisedGameVideos() {
        return gameVideos;
    }

    public List<Collectable> getSerialisedCollectables() {
        return collectables;
    }

    public List<SequencedLocation> getSerialisedSequenceLocations() {
        return sequenceLocations;
    }

    public ArrayList<ScheduledMessage> getScheduledMessages() {
        return scheduledMessages;
    }

    public TutorialObject getTutorialObject() {
        return tutorialObject;
    }

    public ArrayList<MapRoute> getRoutes() {
        return routes;
    }

    public List<GameInterstitial> getGameInterstitials() {
        return gameInterstitials;
    }

    public String getGameInformation() {
        return gameInformation;
    }

    public GoalPageStatus getGoalPageStatus() {
        return goalPageStatus;
    }

    public void setGoalPageStatus(GoalPageStatus goalPageStatus) {
        this.goalPageStatus = goalPageStatus;
    }

    public Boolean getScoreboardVisibilityForGameUsers() {
        return scoreboardVisibilityForGameUsers;
    }

    public void setScoreboardVisibilityForGameUsers(boolean scoreboardVisibilityForGameUsers) {
        this.scoreboardVisibilityForGameUsers = scoreboardVisibilityForGameUsers;
    }

    public boolean getScoreboardVisibilityForTribes() {
        return scoreboardVisibilityForTribes;
    }

    public void setScoreboardVisibilityForTribes(boolean scoreboardVisibilityForTribes) {
        this.scoreboardVisibilityForTribes = scoreboardVisibilityForTribes;
    }

    public boolean getGrandTotalEnabled() {
        return grandTotalEnabled;
    }

    public void setGrandTotalEnabled(boolean grandTotalEnabled) {
        this.grandTotalEnabled = grandTotalEnabled;
    }

    public Boolean getDisableScoreboard() {
        return disableScoreboard;
    }

    public int getDisableScoreboardMinutes() {
        return disableScoreboardMinutes;
    }

    public void setDisableScoreboardMinutes(int disableScoreboardMinutes) {
        this.disableScoreboardMinutes = disableScoreboardMinutes;
    }

    public String getScoreboardSortingOrder() {
        return scoreboardSortingOrder;
    }

    public boolean shouldShowTribeScoreInNavOnly() {
        return tribeScoreInNavOnly;
    }

    public String getMessagingOption() {
        return messagingOption;
    }

    public void setMessagingOption(String messagingOption) {
        this.messagingOption = messagingOption;
    }

    public String getSounds() {
        return sounds;
    }

    public void setSounds(String sounds) {
        this.sounds = sounds;
    }

    public String getSupportContactNumber() {
        return supportContactNumber;
    }

    public String getMediaQuality() {
        return mediaQuality;
    }

    public String getPhotoSharingText() {
        return photoSharingText;
    }

    public String getTwitterSharingText() {
        return twitterSharingText;
    }

    public boolean getFacebookSharingEnabled() {
        return facebookSharingEnabled;
    }

    public boolean getTwitterSharingEnabled() {
        return twitterSharingEnabled;
    }

    public boolean getInstagramSharingEnabled() {
        return instagramSharingEnabled;
    }

    public boolean isPhotoSharing() {
        return photoSharing;
    }

    public boolean isAutoScoring() {
        return autoScoring;
    }

    /**
     * Raw JSON text; parsing it is left to the caller.
     */
    public String getTranslationStringsAsString() {
        return translationStrings;
    }

    public boolean getLiveGameplay() {
        return liveGameplay;
    }

    public boolean getCollectablesEnabled() {
        return collectablesEnabled;
    }

    public boolean getPhotoWallEnabled() {
        return photoWallEnabled;
    }

    public boolean isGoalPageEnabled() {
        return goalPageEnabled;
    }

    public boolean isGameInformationEnabled() {
        return gameInformationEnabled;
    }

    public boolean getUserAuthRequired() {
        return userAuthRequired;
    }

    public boolean isCaptainsEnabled() {
        return captainsEnabled;
    }

    public boolean isCaptainCheckpointsEnabled() {
        return captainCheckpointsEnabled;
    }

    public boolean getCheckpointsSkipEnabled() {
        return checkpointsSkipEnabled;
    }

    public boolean isJoinViaTribeCodeEnabled() {
        return joinViaTribeCodeEnabled;
    }

    public boolean isPlayerSelectsTribe() {
        return playerSelectsTribe;
    }

    public boolean isRejoinPinEnabled() {
        return rejoinPinEnabled;
    }

    public boolean isRequestCaptainEnabled() {
        return requestCaptainEnabled;
    }

    public boolean isGameManagerVideos() {
        return gameManagerVideos;
    }

    public boolean isCollaborative() {
        return collaborative;
    }

    public boolean isCoachmarkEnabled() {
        return coachmarkEnabled;
    }

    public boolean isDemoMode() {
        return demoMode;
    }

    public boolean isEndOfGameStoreReview() {
        return endOfGameStoreReview;
    }

    public boolean isForceRejoinOnLowBattery() {
        return forceRejoinOnLowBattery;
    }

    public boolean isOpenTasksFromMap() {
        return openTasksFromMap;
    }

    public boolean isRoutesEnabled() {
        return routesEnabled;
    }

    public boolean isSendAnswersEnabled() {
        return sendAnswersEnabled;
    }

    public boolean isSequencedHotspotsEnabled() {
        return sequencedHotspotsEnabled;
    }

    public boolean isSequencedHotspotsPermitSkip() {
        return sequencedHotspotsPermitSkip;
    }

    public void setSequencedHotspotsPermitSkip(boolean sequencedHotspotsPermitSkip) {
        this.sequencedHotspotsPermitSkip = sequencedHotspotsPermitSkip;
    }

    public boolean isShowNewTasksNotifications() {
        return showNewTasksNotifications;
    }

    public boolean isStream() {
        return stream;
    }

    public boolean isTeamLocationsEnabled() {
        return teamLocationsEnabled;
    }

    public void setTeamLocationsEnabled(boolean teamLocationsEnabled) {
        this.teamLocationsEnabled = teamLocationsEnabled;
    }

    public boolean shouldShowTutorial() {
        return showTutorial;
    }

    public boolean isEventIsCoreSiteBooking() {
        return eventIsCoreSiteBooking;
    }

    /**
     * The stored task groups; before the game is stored, the ones read from JSON.
     */
    public List<TaskGroup> getTaskGroups() {
        // Copying the lazy collection runs a query on every call and gives the caller a list it
        // may change. The JSON fallback is returned as is and may be null.
        return taskGroupRows != null ? new ArrayList<>(taskGroupRows) : taskGroups;
    }

    public ArrayList<Tribe> getTribes() {
        // Never null: it returns a copy of the stored rows if there are any, otherwise a copy of
        // the JSON tribes, otherwise an empty list.
        return tribeRows != null ? new ArrayList<>(tribeRows) : tribes != null ? new ArrayList<>(tribes) : new ArrayList<>();
    }

    public List<LicenseeMap> getLicenseeMaps() {
        // Uses the same preference as getTaskGroups and returns null when neither source is
        // present.
        return licenseeMapRows != null ? new ArrayList<>(licenseeMapRows) : licenseeMaps;
    }

    public void setScheduledMessages(List<ScheduledMessage> scheduledMessages) {
        // Copies into an ArrayList because the column holds a serialized ArrayList; a null
        // argument throws NullPointerException.
        this.scheduledMessages = new ArrayList<>(scheduledMessages);
    }

    /**
     * True when the game uses the outdoor (Google) map, map id 0.
     */
    public boolean hasExternalMap() {
        // contains(0) boxes 0 to an Integer and compares with equals, and a null mapIds counts as
        // no outdoor map. Example: [0, 12] gives true; [12] gives false.
        return mapIds != null && mapIds.contains(0);
    }

    public boolean shouldFetchStream() {
        // Reads the same field as isStream().
        return stream;
    }

    /**
     * Whether a typed tribe code belongs to one of the game's tribes (case ignored).
     */
    public boolean isCorrectTribeId(String tribeCode) {
        // Checks each tribe from getTribes(), so stored rows take precedence over the JSON list.
        // Tribes without a code are skipped, and a null tribeCode matches nothing because
        // equalsIgnoreCase(null) is false. Example: a tribe coded AB12 matches typed ab12.
        for (Tribe tribe : getTribes()) {
            if (tribe.getCode() != null && tribe.getCode().equalsIgnoreCase(tribeCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every stored collectable across all games. An SQLException gives an empty list, and the
     * helper is released in every case.
     */
    public static List<Collectable> getAllCollectables(Context context) {
        try {
            return OpenHelperManager.getHelper(context, DatabaseHelper.class).getCollectableDao().queryForAll();
        } catch (SQLException e) {
            return new ArrayList<>();
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    /**
     * Whether the player holds (has unlocked) every collectable the group's prerequisite asks for.
     * A group without a prerequisite needs nothing.
     */
    public static boolean hasCorrectItemsForTaskGroup(TaskGroup taskGroup, Context context) {
        if (taskGroup.getPrerequisite() == null) {
            return true;
        }
        // Each collectable the prerequisite lists must be unlocked. The first locked one ends the
        // check with false, and an empty list passes. Example: A unlocked and B locked gives
        // false.
        for (Collectable collectable : taskGroup.getPrerequisite().getCollectables(context)) {
            if (!collectable.getUnlocked()) {
                return false;
            }
        }
        return true;
    }

}
