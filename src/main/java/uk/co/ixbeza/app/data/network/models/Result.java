/*
 * Mutable record of a step result, with a getter and setter for each field, serialised by Gson
 * under the snake_case keys in its annotations. stepId and points are boxed Integers and can be
 * null, so a caller that unboxes them must check first. attemptsMade, stepShared and captain are
 * primitives and default to 0 and false when unset or absent from the JSON.
 */
package uk.co.ixbeza.app.data.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A player's result for one step, posted through the response queue.
 */
public class Result {

    /**
     * Null until set, unlike attemptsMade, which cannot tell "unset" apart from 0.
     */
    @Expose
    @SerializedName("step_id")
    Integer stepId;

    @Expose
    @SerializedName("points")
    Integer points;

    @Expose
    @SerializedName("s3_key")
    String s3Key;

    @Expose
    @SerializedName("step_shared")
    boolean stepShared;

    /**
     * setAnswers keeps the list it is given by reference and getAnswers hands back that same list,
     * so later edits to it show in this result.
     */
    @Expose
    @SerializedName("answers")
    List<String> answers;

    @Expose
    @SerializedName("attempts_made")
    int attemptsMade;

    @Expose
    @SerializedName("game_user_id")
    String gameUserId;

    @Expose
    @SerializedName("captain")
    boolean captain;

    public Integer getStepId() {
        return stepId;
    }

    public void setStepId(Integer stepId) {
        this.stepId = stepId;
    }

    public Integer getPoints() {
        return points;
    }

    public void setPoints(Integer points) {
        this.points = points;
    }

    public String getS3Key() {
        return s3Key;
    }

    public void setS3Key(String s3Key) {
        this.s3Key = s3Key;
    }

    public boolean isStepShared() {
        return stepShared;
    }

    public void setStepShared(boolean stepShared) {
        this.stepShared = stepShared;
    }

    public List<String> getAnswers() {
        return answers;
    }

    public void setAnswers(List<String> answers) {
        this.answers = answers;
    }

    public int getAttemptsMade() {
        return attemptsMade;
    }

    public void setAttemptsMade(int attemptsMade) {
        this.attemptsMade = attemptsMade;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public boolean isCaptain() {
        return captain;
    }

    public void setCaptain(boolean captain) {
        this.captain = captain;
    }
}
