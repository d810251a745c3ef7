/*
 * Holds the state of a live task session as plain mutable fields with getters and setters. Nothing
 * here checks the fields or ties them together, so callers set the task, host id and host date
 * themselves. The player list starts empty and has no setter; getPlayers returns that same
 * ArrayList, so callers add and remove players through it directly.
 */
package uk.co.ixbeza.app.data.network.models;

import java.util.ArrayList;
import java.util.Date;

import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.Task;

/**
 * The live task session in progress: its task, its host and the players present.
 */
public class RealtimeTask {

    private Task task;
    /**
     * Boxed Integer, so it stays null until a host id has been set.
     */
    private Integer hostPlayerID;
    private Date hostPlayerDate;
    private boolean reassigned;
    private boolean replaying;
    /**
     * Created here and never replaced by this class, so a new instance has an empty list to add
     * to.
     */
    private ArrayList<Player> players = new ArrayList<>();

    public Task getTask() {
        return task;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    public Integer getHostPlayerID() {
        return hostPlayerID;
    }

    public void setHostPlayerID(Integer hostPlayerID) {
        this.hostPlayerID = hostPlayerID;
    }

    public Date getHostPlayerDate() {
        return hostPlayerDate;
    }

    public void setHostPlayerDate(Date hostPlayerDate) {
        this.hostPlayerDate = hostPlayerDate;
    }

    public boolean isReassigned() {
        return reassigned;
    }

    public void setReassigned(boolean reassigned) {
        this.reassigned = reassigned;
    }

    public boolean isReplaying() {
        return replaying;
    }

    public void setReplaying(boolean replaying) {
        this.replaying = replaying;
    }

    public ArrayList<Player> getPlayers() {
        return players;
    }
}
