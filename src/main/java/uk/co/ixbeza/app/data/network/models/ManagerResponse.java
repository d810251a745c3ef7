/*
 * Groups the optional sections a server response can return: player and step as database models,
 * game flags, scoreboard visibility, messaging options, a result with points, a task group with
 * recipients and tribes, an unlock for one player, a game video id and grand-total visibility.
 * Each section maps to one JSON key and stays null when that key is absent, so callers null-check
 * before reading. Almost every value in the nested classes is boxed, which keeps a missing key
 * distinct from false or zero.
 */
package uk.co.ixbeza.app.data.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.Step;

public class ManagerResponse extends BaseResponse{

    /**
     * Player and Step are the database model classes, so Gson fills those entity types directly
     * from the response.
     */
    @Expose
    @SerializedName("player")
    Player player = null;

    /**
     * The explicit null initializers survive parsing when the key is missing, because Gson builds
     * the object through the default constructor.
     */
    @Expose
    @SerializedName("game")
    Game game = null;

    @Expose
    @SerializedName("step")
    Step step = null;

    @Expose
    @SerializedName("scoreboard")
    Scoreboard scoreboard;

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public Game getGame() {
        return game;
    }

    public void setGame(Game game) {
        this.game = game;
    }

    public Step getStep() {
        return step;
    }

    public void setStep(Step step) {
        this.step = step;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public void setScoreboard(Scoreboard scoreboard) {
        this.scoreboard = scoreboard;
    }

    /**
     * The "messaging_options" object carries the team and GM messaging flags together.
     */
    @Expose
    @SerializedName("messaging_options")
    MessagingOptions messagingOptions;

    public MessagingOptions getMessagingOptions() {
        return messagingOptions;
    }

    public void setMessagingOptions(MessagingOptions messagingOptions) {
        this.messagingOptions = messagingOptions;
    }

    @Expose
    @SerializedName("result")
    Result result = null;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    @Expose
    @SerializedName("task_group")
    TaskGroup taskGroup = null;

    public TaskGroup getTaskGroup() {
        return taskGroup;
    }

    public void setTaskGroup(TaskGroup taskGroup) {
        this.taskGroup = taskGroup;
    }

    @Expose
    @SerializedName("unlock_for_player")
    UnlockForPlayer unlockForPlayer;

    public UnlockForPlayer getUnlockForPlayer() {
        return unlockForPlayer;
    }

    public void setUnlockForPlayer(UnlockForPlayer unlockForPlayer) {
        this.unlockForPlayer = unlockForPlayer;
    }

    @Expose
    @SerializedName("game_video")
    GameVideo gameVideo;

    public GameVideo getGameVideo() {
        return gameVideo;
    }

    public void setGameVideo(GameVideo gameVideo) {
        this.gameVideo = gameVideo;
    }

    @Expose
    @SerializedName("grand_total")
    GrandTotal grandTotal;

    public GrandTotal getGrandTotal() {
        return grandTotal;
    }

    public void setGrandTotal(GrandTotal grandTotal) {
        this.grandTotal = grandTotal;
    }

    /**
     * Reads only paused, finish and sequenced_hotspots_permit_skip; any other key inside "game" is
     * ignored.
     */
    public static class Game {
        @Expose
        @SerializedName("paused")
        Boolean paused;

        @Expose
        @SerializedName("finish")
        String finish;

        @Expose
        @SerializedName("sequenced_hotspots_permit_skip")
        Boolean sequencedHotspotsPermitSkip;

        public Boolean getPaused() {
            return paused;
        }

        public void setPaused(Boolean paused) {
            this.paused = paused;
        }

        public String getFinish() {
            return finish;
        }

        public void setFinish(String finish) {
            this.finish = finish;
        }

        public Boolean getSequencedHotspotsPermitSkip() {
            return sequencedHotspotsPermitSkip;
        }

        public void setSequencedHotspotsPermitSkip(Boolean sequencedHotspotsPermitSkip) {
            this.sequencedHotspotsPermitSkip = sequencedHotspotsPermitSkip;
        }

    }

    public static class Scoreboard {
        @Expose
        @SerializedName("visibility")
        Boolean visibility;

        public Boolean getVisibility() {
            return visibility;
        }

        public void setVisibility(Boolean visibility) {
            this.visibility = visibility;
        }

    }

    /**
     * The JSON keys keep the toggle_ prefix while the accessors drop it, so getTeamMessaging reads
     * "toggle_team_messaging" and getGMMessaging reads "toggle_gm_messaging".
     */
    public static class MessagingOptions {
        @Expose
        @SerializedName("toggle_team_messaging")
        Boolean toggleTeamMessaging;

        @Expose
        @SerializedName("toggle_gm_messaging")
        Boolean toggleGMMessaging;

        public Boolean getTeamMessaging() {
            return toggleTeamMessaging;
        }

        public void setTeamMessaging(Boolean teamMessaging) {
            this.toggleTeamMessaging = teamMessaging;
        }

        public Boolean getGMMessaging() {
            return toggleGMMessaging;
        }

        public void setGMMessaging(Boolean GMMessaging) {
            this.toggleGMMessaging = GMMessaging;
        }
    }

    /**
     * All boxed, so a result without "points" gives null from getPoints rather than 0.
     */
    public static class Result {
        @Expose
        @SerializedName("points")
        Integer points;

        @Expose
        @SerializedName("game_user_id")
        Integer gameUserId;

        @Expose
        @SerializedName("step_id")
        Integer stepId;

        public Integer getPoints() {
            return points;
        }

        public void setPoints(Integer points) {
            this.points = points;
        }

        public Integer getStepId() {
            return stepId;
        }

        public void setStepId(Integer stepId) {
            this.stepId = stepId;
        }

        public Integer getGameUserId() {
            return gameUserId;
        }

        public void setGameUserId(Integer gameUserId) {
            this.gameUserId = gameUserId;
        }
    }

    /**
     * recipients and tribes start empty, so a task group parsed without those keys yields empty
     * lists; setRecipients and setTribes replace the list object itself rather than copying into
     * it.
     */
    public static class TaskGroup {

        @Expose
        @SerializedName("id")
        Integer id;

        @Expose
        @SerializedName("recipients")
        ArrayList<Integer> recipients = new ArrayList<>();

        @Expose
        @SerializedName("name")
        String name;

        @Expose
        @SerializedName("tribes")
        private ArrayList<Integer> tribes = new ArrayList<>();

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public ArrayList<Integer> getRecipients() {
            return recipients;
        }

        public void setRecipients(ArrayList<Integer> recipients) {
            this.recipients = recipients;
        }

        public ArrayList<Integer> getTribes() {
            return tribes;
        }

        public void setTribes(ArrayList<Integer> tribes) {
            this.tribes = tribes;
        }
    }

    /**
     * Both ids are boxed and null when absent.
     */
    public static class UnlockForPlayer {
        @Expose
        @SerializedName("task_group_id")
        Integer taskGroupId;

        @Expose
        @SerializedName("game_user_id")
        Integer gameUserId;

        public Integer getTaskGroupId() {
            return taskGroupId;
        }

        public void setTaskGroupId(Integer taskGroupId) {
            this.taskGroupId = taskGroupId;
        }

        public Integer getGameUserId() {
            return gameUserId;
        }

        public void setGameUserId(Integer gameUserId) {
            this.gameUserId = gameUserId;
        }
    }

    /**
     * Reads only the id, and is a separate type from the database GameVideo model that
     * Event.Parameters uses.
     */
    public static class GameVideo {
        @Expose
        @SerializedName("id")
        Integer id;

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }
    }

    /**
     * Also used by Event.Parameters for its "grand_total" key.
     */
    public static class GrandTotal {
        @Expose
        @SerializedName("visibility")
        Boolean visibility;

        /**
         * Unboxes the stored Boolean, so it throws NullPointerException if "visibility" was
         * absent; setVisibility takes a primitive and so always leaves a non-null value behind.
         */
        public boolean isVisibility() {
            return visibility;
        }

        public void setVisibility(boolean visibility) {
            this.visibility = visibility;
        }
    }
}
