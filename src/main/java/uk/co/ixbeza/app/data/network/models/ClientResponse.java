/*
 * Groups the optional sections a server response can carry: a player, an unlock, a result, a share
 * and a captain, plus the raw "created_at" string. The nested Unlock, Share and Captain classes
 * map the JSON objects under their keys. setTaskGroupId and setGameId let a caller fill the unlock
 * and the inherited id on an instance it builds itself.
 */
package uk.co.ixbeza.app.data.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import uk.co.ixbeza.app.data.db.models.Player;

public class ClientResponse extends BaseResponse {

    @Expose
    @SerializedName("player")
    Player player = null;

    /**
     * Initialized rather than left null, so setTaskGroupId can write into it directly; Gson
     * creates the object through its default constructor, so a response without an "unlock" key
     * keeps this empty instance.
     */
    @Expose
    @SerializedName("unlock")
    Unlock unlock = new Unlock();

    @Expose
    @SerializedName("result")
    Result result = null;

    @Expose
    @SerializedName("share")
    Share share = null;

    /**
     * Read from the JSON key "tribe", whose object carries the captain's server id under
     * "captain".
     */
    @Expose
    @SerializedName("tribe")
    Captain captain;

    /**
     * Kept as the raw "created_at" string; no date parsing happens here.
     */
    @Expose
    @SerializedName("created_at")
    String lastSuccessfulUpdate;

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    /**
     * Delegates to the unlock instance set up by the field initializer.
     */
    public void setTaskGroupId(String id)
    {
        unlock.setTaskGroupId(id);
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    /**
     * Writes the id field declared in BaseResponse, since this class declares no id of its own.
     */
    public void setGameId(Integer id) {
        this.id = id;
    }

    public Unlock getUnlock() {
        return unlock;
    }

    public Share getShare() {
        return share;
    }

    public void setShare(Share share) {
        this.share = share;
    }

    public Captain getCaptain() {
        return captain;
    }

    public void setCaptain(Captain captain) {
        this.captain = captain;
    }

    public static class Unlock {
        @Expose
        @SerializedName("task_group_id")
        String taskGroupId;

        @Expose
        @SerializedName("collectable_id")
        Integer collectableId;

        public String getTaskGroupId() {
            return taskGroupId;
        }

        public void setTaskGroupId(String taskGroupId) {
            this.taskGroupId = taskGroupId;
        }

        public Integer getCollectableId() {
            return collectableId;
        }

        public void setCollectableId(Integer collectableId) {
            this.collectableId = collectableId;
        }
    }

    public static class Share {
        @Expose
        @SerializedName("task_id")
        private int taskId;

        /**
         * Both lists start empty, so a share parsed without "tribes" or "game_users" can be
         * iterated without a null check.
         */
        @Expose
        @SerializedName("tribes")
        private ArrayList<Integer> tribes = new ArrayList<>();

        @Expose
        @SerializedName("game_users")
        private ArrayList<Integer> gameUsers = new ArrayList<>();

        public int getTaskId() {
            return taskId;
        }

        public void setTaskId(int taskId) {
            this.taskId = taskId;
        }

        public ArrayList<Integer> getTribes() {
            return tribes;
        }

        public ArrayList<Integer> getGameUsers() {
            return gameUsers;
        }
    }

    /**
     * Only the "captain" number is read; an absent key leaves serverId at 0 because the field is a
     * primitive.
     */
    public static class Captain {
        @Expose
        @SerializedName("captain")
        int serverId;

        public int getServerId() {
            return serverId;
        }

        public void setServerId(int serverId) {
            this.serverId = serverId;
        }
    }
}
