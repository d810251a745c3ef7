/*
 * Callers build the message through setters, and Android moves it between components with
 * writeToParcel and the Parcel constructor. Those two must list the nine fields in the same order,
 * because a Parcel stores bare values. No Gson annotations appear, so any JSON mapping happens
 * outside this class.
 */
package uk.co.ixbeza.app.data.network.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A live-task progress or answer message from another player, passed on in intents.
 */
public class RealtimeResponse implements Parcelable {

    private Integer playerId;
    private Integer stepId;
    private boolean forceProgression;
    /**
     * Start empty rather than null, so getters on a new object return lists, though a setter can
     * still store null.
     */
    private ArrayList<String> answers = new ArrayList<>();
    private ArrayList<String> prettyAnswers = new ArrayList<>();
    private int attempts;
    private boolean correct;
    private boolean skipped;
    private boolean hasAnotherAttempt;

    public RealtimeResponse() {
    }

    protected RealtimeResponse(Parcel in) {
        // readValue paired with writeValue keeps a null id as null, which readInt could not do.
        playerId = (Integer) in.readValue(Integer.class.getClassLoader());
        stepId = (Integer) in.readValue(Integer.class.getClassLoader());
        forceProgression = in.readByte() != 0;
        // createStringArrayList returns null when writeStringList was given null, so a null list
        // survives the round trip as null, not empty.
        answers = in.createStringArrayList();
        prettyAnswers = in.createStringArrayList();
        attempts = in.readInt();
        // Each boolean travels as one byte, 1 or 0, read back with != 0.
        correct = in.readByte() != 0;
        skipped = in.readByte() != 0;
        hasAnotherAttempt = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(playerId);
        dest.writeValue(stepId);
        dest.writeByte((byte) (forceProgression ? 1 : 0));
        dest.writeStringList(answers);
        dest.writeStringList(prettyAnswers);
        dest.writeInt(attempts);
        dest.writeByte((byte) (correct ? 1 : 0));
        dest.writeByte((byte) (skipped ? 1 : 0));
        dest.writeByte((byte) (hasAnotherAttempt ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds CREATOR by name to unparcel; newArray supports typed arrays of this class.
     */
    public static final Creator<RealtimeResponse> CREATOR = new Creator<RealtimeResponse>() {
        @Override
        public RealtimeResponse createFromParcel(Parcel in) {
            return new RealtimeResponse(in);
        }

        @Override
        public RealtimeResponse[] newArray(int size) {
            return new RealtimeResponse[size];
        }
    };

    public Integer getPlayerId() {
        return playerId;
    }

    public void setPlayerId(Integer playerId) {
        this.playerId = playerId;
    }

    public Integer getStepId() {
        return stepId;
    }

    public void setStepId(Integer stepId) {
        this.stepId = stepId;
    }

    public boolean getForceProgression() {
        return forceProgression;
    }

    public void setForceProgression(boolean forceProgression) {
        this.forceProgression = forceProgression;
    }

    public ArrayList<String> getAnswers() {
        return answers;
    }

    /**
     * Stores the caller's list itself, so later changes to that list change this object.
     */
    public void setAnswers(ArrayList<String> answers) {
        this.answers = answers;
    }

    public ArrayList<String> getPrettyAnswers() {
        return prettyAnswers;
    }

    public void setPrettyAnswers(ArrayList<String> prettyAnswers) {
        this.prettyAnswers = prettyAnswers;
    }

    public int getAttempts() {
        return attempts;
    }

    /**
     * No range check; any int is stored and parcelled as is.
     */
    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public boolean getCorrect() {
        return correct;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }

    public boolean getSkipped() {
        return skipped;
    }

    public void setSkipped(boolean skipped) {
        this.skipped = skipped;
    }

    public boolean getHasAnotherAttempt() {
        return hasAnotherAttempt;
    }

    /**
     * Stored independently of correct and skipped; nothing here ties the three flags to one
     * another.
     */
    public void setHasAnotherAttempt(boolean hasAnotherAttempt) {
        this.hasAnotherAttempt = hasAnotherAttempt;
    }
}
