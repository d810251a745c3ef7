/*
 * Describes one activity entry from the server: the verb naming the action, the actor, the game
 * user, the object id and type it concerns, and when it happened. Parameters carries one optional
 * section per kind of change, and Gson fills only those present in the JSON, so for any event most
 * sections stay null. VERB lists the strings a caller compares with getVerb to decide which
 * section to read. Step, Player, TaskGroup and GameVideo are database model types filled straight
 * from the payload, while "grand_total" reuses ManagerResponse.GrandTotal.
 */
package uk.co.ixbeza.app.data.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import uk.co.ixbeza.app.data.db.models.GameVideo;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.data.db.models.TaskGroup;

public class Event {

    @Expose
    @SerializedName("activity_unique_id")
    String activityUniqueId;

    /**
     * The id fields are boxed, so a missing key gives null rather than 0.
     */
    @Expose
    @SerializedName("actor_id")
    Integer actorId;

    /**
     * Kept as the raw string sent by the server; nothing here parses it into a date.
     */
    @Expose
    @SerializedName("created_at")
    String createdAt;

    @Expose
    @SerializedName("game_user_id")
    Integer gameUserId;

    /**
     * Read together with objectType; both stay null when the payload omits them.
     */
    @Expose
    @SerializedName("obj_id")
    Integer objectId;

    @Expose
    @SerializedName("obj_type")
    String objectType;

    /**
     * Boxed, so a payload without "retro" yields null rather than false, and a caller that unboxes
     * getRetro must handle that.
     */
    @Expose
    @SerializedName("retro")
    Boolean retro;

    @Expose
    @SerializedName("verb")
    String verb;

    @Expose
    @SerializedName("parameters")
    Parameters parameters;

    public Boolean getRetro() {
        return retro;
    }

    public Integer getGameUserId() {
        return gameUserId;
    }

    public Integer getActorId() {
        return actorId;
    }

    public String getVerb() {
        return verb;
    }

    public Integer getObjectId() {
        return objectId;
    }

    public String getObjectType() {
        return objectType;
    }

    public Parameters getParameters() {
        return parameters;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getActivityUniqueId() {
        return activityUniqueId;
    }

    /**
     * Wire values of the "verb" key, matched by string equality against getVerb. Some constant
     * names differ from their values, for example TOGGLED_SCOREBOARD is "toggled" and EXPIRED_TASK
     * is "expired", so match server output by value, not by constant name.
     */
    public static class VERB {
        public static final String PAUSED = "paused";
        public static final String ACTIVATED = "activated";
        public static final String UNLOCKED = "unlocked";
        public static final String UPDATED_FINISH = "updated_finish";
        public static final String UPDATED_CONTACT_NUMBER = "updated_contact_number";
        public static final String VIDEO_ACTIVATED = "video_activated";
        public static final String UPDATED_MESSAGING = "updated_messaging";
        public static final String UPDATED_GAMEPLAY_DURATION = "updated_gameplay_duration";
        public static final String UPDATED_DISABLE_SCOREBOARD_MINUTES = "updated_disable_scoreboard_minutes";
        public static final String TOGGLED_SCOREBOARD = "toggled";
        public static final String SHARED = "shared";
        public static final String MESSAGED = "messaged";
        public static final String JOINED = "joined";
        public static final String INFORMED = "informed";
        public static final String COMPLETED = "completed";
        public static final String ASSIGNED = "assigned";
        public static final String UNLOCKED_FOR_PLAYER = "unlocked_for_player";
        public static final String SUBMITTED = "submitted";
        public static final String MESSAGE_SCHEDULED = "message_scheduled";
        public static final String REJOIN_PIN = "rejoin_pin";
        public static final String ASSIGNED_CAPTAIN = "assigned_captain";
        public static final String SKIP_HOTSPOTS = "skip_hotspots";
        public static final String EXPIRED_TASK = "expired";
        public static final String SEQUENCE_UNLOCK = "sequence_unlock";
        public static final String COLLECTABLE_UNLOCK = "collectable_unlock";
        public static final String TOGGLE_PHOTO_WALL = "updated_photo_wall";
        public static final String TOGGLE_GOAL_PAGE = "updated_goal_page";
        /**
         * Separate from COLLECTABLE_UNLOCK and UNLOCKED_FOR_PLAYER; each of the three is its own
         * verb string.
         */
        public static final String UNLOCKED_COLLECTABLE = "unlocked_collectable_for_player";
    }

    /**
     * Every member is optional and independent; Gson sets only the keys present, so a caller
     * should read just the section the event's verb supplies and treat the rest as null.
     */
    public static class Parameters {
        @Expose
        @SerializedName("name")
        String name;

        @Expose
        @SerializedName("game")
        Game game;

        @Expose
        @SerializedName("step")
        Step step;

        @Expose
        @SerializedName("player")
        Player player;

        @Expose
        @SerializedName("message")
        Message message;

        @Expose
        @SerializedName("scoreboard")
        Scoreboard scoreboard;

        @Expose
        @SerializedName("scoreboard_visibility_for_tribes")
        ScoreboardVisibilityForTribes scoreboardVisibilityForTribes;

        @Expose
        @SerializedName("toggle_team_messaging")
        ToggleTeamMessaging toggleTeamMessaging;

        @Expose
        @SerializedName("toggle_gm_messaging")
        ToggleGMMessaging toggleGMMessaging;

        /**
         * Shares ManagerResponse.GrandTotal, so the "grand_total" object parses the same way in
         * both responses.
         */
        @Expose
        @SerializedName("grand_total")
        ManagerResponse.GrandTotal grandTotal;

        @Expose
        @SerializedName("task_group")
        TaskGroup taskGroup;

        /**
         * Declared as Object, so Gson builds generic values: a JSON array becomes a List, an
         * object a Map with string keys, and numbers become Double; callers must check the runtime
         * type before using it.
         */
        @Expose
        @SerializedName("game_users")
        Object gameUsers;

        @Expose
        @SerializedName("task")
        Task task;

        @Expose
        @SerializedName("game_video")
        GameVideo gameVideo;

        /**
         * Boxed so an absent "incremented" is null, not 0.
         */
        @Expose
        @SerializedName("incremented")
        Integer incremented;

        @Expose
        @SerializedName("collectable")
        Collectable collectable;

        public String getName() {
            return name;
        }

        public Game getGame() {
            return game;
        }

        public Step getStep() {
            return step;
        }

        public Player getPlayer() {
            return player;
        }

        public Message getMessage() {
            return message;
        }

        public Scoreboard getScoreboard() {
            return scoreboard;
        }

        public ScoreboardVisibilityForTribes getScoreboardVisibilityForTribes() {
            return scoreboardVisibilityForTribes;
        }

        public ToggleTeamMessaging getToggleTeamMessaging() {
            return toggleTeamMessaging;
        }

        public ToggleGMMessaging getToggleGMMessaging() {
            return toggleGMMessaging;
        }

        public TaskGroup getTaskGroup() {
            return taskGroup;
        }

        public Object getGameUsers() {
            return gameUsers;
        }

        public Integer getIncremented() {
            return incremented;
        }

        public Task getTask() {
            return task;
        }

        public Collectable getCollectable() {
            return collectable;
        }

        public GameVideo getGameVideo() {
            return gameVideo;
        }

        public ManagerResponse.GrandTotal getGrandTotal() {
            return grandTotal;
        }

        /**
         * acknowledgement and minutes are boxed and null when absent, while deleted and id are
         * primitives that read as 0 when absent.
         */
        public static class Message {
            @Expose
            @SerializedName("acknowledgement")
            Boolean acknowledgement;

            @Expose
            @SerializedName("minutes")
            Integer minutes;

            @Expose
            @SerializedName("deleted")
            int deleted;

            @Expose
            @SerializedName("id")
            private int id;

            public int getId() {
                return id;
            }

            public String getText() {
                return text;
            }

            /**
             * Declared below the getters; Gson maps by field name, so where the field sits in the
             * class does not matter.
             */
            @Expose
            @SerializedName("text")
            String text;

            public Boolean getAcknowledgement() {
                return acknowledgement;
            }

            public Integer getMinutes() {
                return minutes;
            }

            public int getDeleted() {
                return deleted;
            }

        }

        /**
         * Scoreboard, ScoreboardVisibilityForTribes and the two messaging toggles share the same
         * one-field "visibility" shape but arrive under different keys, so one payload can carry
         * each independently.
         */
        public static class Scoreboard {
            @Expose
            @SerializedName("visibility")
            Boolean visibility;

            public Boolean getVisibility() {
                return visibility;
            }

        }

        public static class ScoreboardVisibilityForTribes {
            @Expose
            @SerializedName("visibility")
            Boolean visibility;

            public Boolean getVisibility() {
                return visibility;
            }

        }

        public static class ToggleTeamMessaging {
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

        public static class ToggleGMMessaging {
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
         * Game settings carried inside an event, distinct from ManagerResponse.Game, which reads
         * only paused, finish and the skip flag. Every field is boxed, so any key the event omits
         * stays null.
         */
        public static class Game {
            @Expose
            @SerializedName("name")
            String name;

            @Expose
            @SerializedName("gameplay_duration_minutes")
            Integer gamePlayDurationMinutes;

            @Expose
            @SerializedName("scoreboard_disabled_minutes")
            Integer scoreboardDisabledMinutes;

            @Expose
            @SerializedName("messaging_option")
            String messagingOption;

            @Expose
            @SerializedName("paused")
            Boolean paused;

            /**
             * Held as the raw string from the payload.
             */
            @Expose
            @SerializedName("finish")
            String finish;

            @Expose
            @SerializedName("goal_page_enabled")
            Boolean goalPageEnabled;

            @Expose
            @SerializedName("photo_wall_enabled")
            Boolean photoWallEnabled;

            @Expose
            @SerializedName("sequenced_hotspots_permit_skip")
            Boolean sequencedHotspotsPermitSkip;

            public String getFinish() {
                return finish;
            }

            /**
             * Returns the boxed value, which is null when the payload had no "paused".
             */
            public Boolean isPaused() {
                return paused;
            }

            public String getMessagingOption() {
                return messagingOption;
            }

            public void setMessagingOption(String messagingOption) {
                this.messagingOption = messagingOption;
            }

            /**
             * Unboxes into int, so it throws NullPointerException when
             * "scoreboard_disabled_minutes" was absent; call it only on a payload known to carry
             * that key.
             */
            public int getScoreboardDisabledMinutes() {
                return scoreboardDisabledMinutes;
            }

            /**
             * The int argument is boxed on assignment, so after this call the getter can no longer
             * hit a null.
             */
            public void setScoreboardDisabledMinutes(int scoreboardDisabledMinutes) {
                this.scoreboardDisabledMinutes = scoreboardDisabledMinutes;
            }

            /**
             * Same unboxing precondition as getScoreboardDisabledMinutes, for
             * "gameplay_duration_minutes".
             */
            public int getGamePlayDurationMinutes() {
                return gamePlayDurationMinutes;
            }

            public void setGamePlayDurationMinutes(int gamePlayDurationMinutes) {
                this.gamePlayDurationMinutes = gamePlayDurationMinutes;
            }

            public String getName() {
                return name;
            }

            public Boolean getSequencedHotspotsPermitSkip() {
                return sequencedHotspotsPermitSkip;
            }

            public Boolean getGoalPageEnabled() {
                return goalPageEnabled;
            }

            public Boolean getPhotoWallEnabled() {
                return photoWallEnabled;
            }
        }

        /**
         * Task and Collectable read only an "id"; as a primitive it stays 0 when the key is
         * missing.
         */
        public static class Task {
            @Expose
            @SerializedName("id")
            private int id;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }
        }

        public static class Collectable {
            @Expose
            @SerializedName("id")
            private int id;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }
        }
    }
}
