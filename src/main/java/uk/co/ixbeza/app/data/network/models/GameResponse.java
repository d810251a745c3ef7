/*
 * Fields missing from a reply keep their Java defaults: null for objects and Integer, 0 for int,
 * and false for boolean. Game and Theme arrive as the ORMLite entity classes, so the parsed
 * objects can be stored directly. Their local ids stay unset until insert.
 */
package uk.co.ixbeza.app.data.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import uk.co.ixbeza.app.data.db.models.Game;
import uk.co.ixbeza.app.data.db.models.Theme;

/**
 * One reply shape for theme, game, validate and join calls; each fills only its own keys.
 */
public class GameResponse {

    @Expose
    @SerializedName("game")
    Game game;

    @Expose
    @SerializedName("theme")
    Theme theme;

    @Expose
    @SerializedName("version")
    int version;

    @Expose
    @SerializedName("permit_skip")
    boolean permitSkip;

    /**
     * Absent and false are the same here: a reply without "success" reads as failure.
     */
    @Expose
    @SerializedName("success")
    boolean success;

    @Expose
    @SerializedName("error")
    String error;

    @Expose
    @SerializedName("team_count")
    int teamCount;

    @Expose
    @SerializedName("auth_token")
    String authToken;

    /**
     * Integer, so a missing game_user_id stays null and can be told apart from 0, which int fields
     * such as tribeId and teamCount cannot do.
     */
    @Expose
    @SerializedName("game_user_id")
    Integer gameUserId;

    @Expose
    @SerializedName("manager")
    boolean manager;

    @Expose
    @SerializedName("rejoin_pin")
    String rejoinPin;

    @Expose
    @SerializedName("tribe_id")
    int tribeId;

    @Expose
    @SerializedName("device_identifier")
    String deviceIdentifier;

    @Expose
    @SerializedName("s3_key")
    String s3Key;

    @Expose
    @SerializedName("name")
    String name;

    /**
     * Kept as the raw string; no date parsing happens here.
     */
    @Expose
    @SerializedName("started_game_at")
    String startedGameAt;

    /**
     * Null, not empty, when the key is missing; check before iterating.
     */
    @Expose
    @SerializedName("unlocked_task_group_ids")
    List<Integer> unlockedTaskGroupIds;

    @Expose
    @SerializedName("completed_step_ids")
    List<Integer> completedStepIds;

    /**
     * A string, although the other ids in this reply are numbers.
     */
    @Expose
    @SerializedName("starting_task_group_id")
    String startingTaskGroupId;

    public Game getGame() {
        return game;
    }

    public Theme getTheme() {
        return theme;
    }

    public int getVersion() {
        return version;
    }

    public boolean isPermitSkip() {
        return permitSkip;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    public int getTeamCount() {
        return teamCount;
    }

    public String getAuthToken() {
        return authToken;
    }

    public Integer getGameUserId() {
        return gameUserId;
    }

    public boolean getManager() {
        return manager;
    }

    public String getRejoinPin() {
        return rejoinPin;
    }

    /**
     * 0 both when the server sends 0 and when tribe_id is missing.
     */
    public int getTribeId() {
        return tribeId;
    }

    public String getDeviceIdentifier() {
        return deviceIdentifier;
    }

    public String getS3Key() {
        return s3Key;
    }

    public String getName() {
        return name;
    }

    public String getStartedGameAt() {
        return startedGameAt;
    }

    public List<Integer> getUnlockedTaskGroupIds() {
        return unlockedTaskGroupIds;
    }

    public List<Integer> getCompletedStepIds() {
        return completedStepIds;
    }

    public String getStartingTaskGroupId() {
        return startingTaskGroupId;
    }
}
