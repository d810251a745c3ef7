/*
 * Models one step of a task. The server's definition arrives via Gson: type, media, texts,
 * answers, per-attempt points, time limits, AR files and the collectables to award. The team's
 * progress is kept alongside it in the steps table: attempts made, submitted answers, correctness,
 * awarded points and completion. The points list is read in two ways: by attempt in
 * answeredCorrectly and calculatePointsToAwardForAttemptsMade, and by possible-answer index in
 * assignPointsFeedback. getMaximumPoints chooses between the largest entry and the sum of
 * positives by booleanMultipleChoice. The collectable methods pass the stored award ids to
 * Collectable and unlock the results through GameManager.
 */
package uk.co.ixbeza.app.data.db.models;

import android.content.Context;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.util.ArrayList;
import java.util.List;
import uk.co.ixbeza.app.managers.GameManager;

/**
 * One stage of a task: a presentation, a question, a challenge, feedback, an AR scene or an unlock.
 */
@DatabaseTable(tableName = "steps")
public class Step {

    /**
     * Local key from ORMLite, while serverId holds the server's id. NotificationEntry's step
     * column stores this local key.
     */
    @DatabaseField(generatedId = true)
    int id;

    @Expose
    @SerializedName("id")
    @DatabaseField(columnName = "server_id")
    int serverId;

    /**
     * isDistributedPoints calls getLiveGameplay on the task, so it must be non-null whenever that
     * method is reached with distributedPoints true and a live game.
     */
    @DatabaseField(columnName = "task_id", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    Task task;

    /**
     * QuestionStep, PresentationStep, PictureChallengeStep, VideoChallengeStep, ARChallengeStep,
     * FeedbackStep, UnlockStep ...
     */
    @Expose
    @SerializedName("type")
    @DatabaseField(columnName = "type")
    String type;

    @Expose
    @SerializedName("asset")
    @DatabaseField(columnName = "asset_id", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    Asset asset;

    /**
     * "None", "Picture", "Audio" or a video.
     */
    @Expose
    @SerializedName("asset_type")
    @DatabaseField(columnName = "asset_type")
    String assetType;

    /**
     * Server id of the map an UnlockStep opens.
     */
    @Expose
    @SerializedName("map_id")
    @DatabaseField(columnName = "map_id")
    Integer mapId;

    @Expose
    @SerializedName("text")
    @DatabaseField(columnName = "text")
    String text;

    @Expose
    @SerializedName("player_only_text")
    @DatabaseField(columnName = "player_only_text")
    String playerOnlyText;

    @Expose
    @SerializedName("correct_message")
    @DatabaseField(columnName = "correct_message")
    String correctMessage;

    @Expose
    @SerializedName("negative_point_text")
    @DatabaseField(columnName = "negative_point_text")
    String negativePointText;

    @Expose
    @SerializedName("positive_point_text")
    @DatabaseField(columnName = "positive_point_text")
    String positivePointText;

    @Expose
    @SerializedName("passed_question_text")
    @DatabaseField(columnName = "passed_question_text")
    String passedQuestionText;

    @Expose
    @SerializedName("facebook_sharing_text")
    @DatabaseField(columnName = "facebook_sharing_text")
    String facebookSharingText;

    @Expose
    @SerializedName("twitter_sharing_text")
    @DatabaseField(columnName = "twitter_sharing_text")
    String twitterSharingText;

    /**
     * "exact" or "keyword" (free-text answers).
     */
    @Expose
    @SerializedName("answer_match_type")
    @DatabaseField(columnName = "answer_match_type")
    String answerMatchType;

    /**
     * Index of the one correct possible answer; null or -1 for free text.
     */
    @Expose
    @SerializedName("answer")
    @DatabaseField(columnName = "answer")
    Integer answer;

    /**
     * Indexes of the correct possible answers.
     */
    @Expose
    @SerializedName("answers")
    @DatabaseField(columnName = "answers", dataType = DataType.SERIALIZABLE)
    ArrayList<Integer> answers = new ArrayList<>();

    /**
     * assignPointsFeedback matches submitted answers against this list by exact, case-sensitive
     * equality, and the list's indexes also index into points.
     */
    @Expose
    @SerializedName("possible_answers")
    @DatabaseField(columnName = "possible_answers", dataType = DataType.SERIALIZABLE)
    ArrayList<String> possibleAnswers = new ArrayList<>();

    @Expose
    @SerializedName("possible_image_answers")
    @DatabaseField(columnName = "possible_image_answers", dataType = DataType.SERIALIZABLE)
    ArrayList<ImageAnswer> possibleImageAnswers = new ArrayList<>();

    /**
     * Has no JSON name and no initial list, so it is null until setSubmittedAnswers runs. Until
     * then, assignPointsFeedback scores nothing.
     */
    @DatabaseField(columnName = "submitted_answers", dataType = DataType.SERIALIZABLE)
    ArrayList<String> submittedAnswers;

    @Expose
    @SerializedName("expected_answer_count")
    @DatabaseField(columnName = "expected_answer_count")
    int expectedAnswerCount;

    /**
     * Feedback shown after each wrong attempt, by attempt.
     */
    @Expose
    @SerializedName("feedbacks")
    @DatabaseField(columnName = "feedbacks", dataType = DataType.SERIALIZABLE)
    ArrayList<String> feedbacks = new ArrayList<>();

    /**
     * A right-or-wrong question; otherwise each possible answer scores its own points.
     */
    @Expose
    @SerializedName("boolean_multiple_choice")
    @DatabaseField(columnName = "boolean_multiple_choice")
    boolean booleanMultipleChoice;

    @Expose
    @SerializedName("permit_pass")
    @DatabaseField(columnName = "permit_pass")
    boolean permitPass;

    @Expose
    @SerializedName("enhanced")
    @DatabaseField(columnName = "enhanced")
    boolean enhanced;

    /**
     * Points for a right answer at each attempt (attempt 1 is index 0); its size is the number
     * of attempts. For a points-feedback question, the points of each possible answer.
     */
    @Expose
    @SerializedName("points")
    @DatabaseField(columnName = "points", dataType = DataType.SERIALIZABLE)
    ArrayList<Integer> points = new ArrayList<>();

    /**
     * Has a JSON name but no column, so it is lost when the step is read back from the table.
     * awardedPoints is the score that is stored.
     */
    @Expose
    @SerializedName("points_won")
    Integer pointsWon;

    /**
     * Stays 0 when the JSON lacks the key, but an explicit null replaces it.
     */
    @Expose
    @SerializedName("sharing_points")
    @DatabaseField(columnName = "sharing_points")
    Integer sharingPoints = 0;

    /**
     * Written by answeredCorrectly and assignPointsFeedback. Each replaces the previous value
     * rather than adding to it.
     */
    @DatabaseField(columnName = "awarded_points")
    int awardedPoints;

    @Expose
    @SerializedName("enable_point_feedback")
    @DatabaseField(columnName = "enable_point_feedback")
    boolean enablePointFeedback;

    /**
     * In a live task, the points are shared out among the players present.
     */
    @Expose
    @SerializedName("distributed_points")
    @DatabaseField(columnName = "distributed_points")
    boolean distributedPoints;

    /**
     * Boxed but started at 0. incrementAttempts and getRemainingAttempts unbox it, so it must not
     * be null when they run.
     */
    @DatabaseField(columnName = "attempts_made")
    Integer attemptsMade = 0;

    /**
     * Changes only through setCompleted. answeredCorrectly sets correct but leaves this flag as it
     * was.
     */
    @DatabaseField(columnName = "completed")
    boolean completed;

    @DatabaseField(columnName = "correct")
    boolean correct;

    @Expose
    @SerializedName("shared")
    @DatabaseField(columnName = "shared")
    boolean shared;

    /**
     * Has no column, so the key is only present on an object parsed from JSON.
     */
    @Expose
    @SerializedName("s3_key")
    String s3Key;

    /**
     * Seconds; 0 for none.
     */
    @Expose
    @SerializedName("time_limit")
    @DatabaseField(columnName = "time_limit")
    int timeLimit;

    @Expose
    @SerializedName("recording_time_limit")
    @DatabaseField(columnName = "recording_time_limit")
    int recordingTimeLimit;

    @Expose
    @SerializedName("live_gameplay_review_countdown")
    @DatabaseField(columnName = "live_gameplay_review_countdown")
    int liveGameplayReviewCountdown;

    @Expose
    @SerializedName("permit_later")
    @DatabaseField(columnName = "permit_later")
    boolean permitLater;

    @Expose
    @SerializedName("ar_type_file")
    @DatabaseField(columnName = "ar_type_file")
    String arTypeFile;

    @Expose
    @SerializedName("ar_preview_file")
    @DatabaseField(columnName = "ar_preview_file")
    String arPreviewFile;

    @Expose
    @SerializedName("ar_wtc_file")
    @DatabaseField(columnName = "ar_wtc_file")
    String arWtcFile;

    @Expose
    @SerializedName("ar_asset_file")
    @DatabaseField(columnName = "ar_asset_file")
    String arAssetFile;

    /**
     * Server ids of the collectables completing this step awards.
     */
    @Expose
    @SerializedName("collectable_ids")
    @DatabaseField(columnName = "collectable_ids", dataType = DataType.SERIALIZABLE)
    ArrayList<Integer> collectableIds = new ArrayList<>();

    public int getId() {
        return id;
    }

    public int getServerId() {
        return serverId;
    }

    public Task getTask() {
        return task;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    public String getType() {
        return type;
    }

    public Asset getAsset() {
        return asset;
    }

    public void setAsset(Asset asset) {
        this.asset = asset;
    }

    public String getAssetType() {
        return assetType;
    }

    public Integer getMapId() {
        return mapId;
    }

    public String getText() {
        return text;
    }

    public String getPlayerOnlyText() {
        return playerOnlyText;
    }

    public String getCorrectMessage() {
        return correctMessage;
    }

    public String getNegativePointText() {
        return negativePointText;
    }

    public String getPositivePointText() {
        return positivePointText;
    }

    public String getPassedQuestionText() {
        return passedQuestionText;
    }

    public String getFacebookSharingText() {
        return facebookSharingText;
    }

    public String getTwitterSharingText() {
        return twitterSharingText;
    }

    public String getAnswerMatchType() {
        return answerMatchType;
    }

    public Integer getAnswer() {
        return answer;
    }

    public ArrayList<Integer> getAnswers() {
        return answers;
    }

    public ArrayList<String> getPossibleAnswers() {
        return possibleAnswers;
    }

    public ArrayList<ImageAnswer> getPossibleImageAnswers() {
        return possibleImageAnswers;
    }

    public ArrayList<String> getSubmittedAnswers() {
        return submittedAnswers;
    }

    public int getExpectedAnswerCount() {
        return expectedAnswerCount;
    }

    public ArrayList<String> getFeedbacks() {
        return feedbacks;
    }

    public boolean isBooleanMultipleChoice() {
        return booleanMultipleChoice;
    }

    public boolean isPermitPass() {
        return permitPass;
    }

    public boolean isEnhanced() {
        return enhanced;
    }

    public ArrayList<Integer> getPoints() {
        return points;
    }

    public Integer getPointsWon() {
        return pointsWon;
    }

    public Integer getSharingPoints() {
        return sharingPoints;
    }

    public int getAwardedPoints() {
        return awardedPoints;
    }

    public void setAwardedPoints(int awardedPoints) {
        this.awardedPoints = awardedPoints;
    }

    public boolean isEnablePointFeedback() {
        return enablePointFeedback;
    }

    public Integer getAttemptsMade() {
        return attemptsMade;
    }

    /**
     * Takes an int, so afterwards the boxed field is never null.
     */
    public void setAttemptsMade(int attemptsMade) {
        this.attemptsMade = attemptsMade;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public boolean isCorrect() {
        return correct;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public String getS3Key() {
        return s3Key;
    }

    public int getTimeLimit() {
        return timeLimit;
    }

    public int getRecordingTimeLimit() {
        return recordingTimeLimit;
    }

    public int getLiveGameplayReviewCountdown() {
        return liveGameplayReviewCountdown;
    }

    public boolean getPermitLater() {
        return permitLater;
    }

    public String getArTypeFile() {
        return arTypeFile;
    }

    public String getArPreviewFile() {
        return arPreviewFile;
    }

    public String getArWtcFile() {
        return arWtcFile;
    }

    public String getArAssetFile() {
        return arAssetFile;
    }

    /**
     * Copies into a new list, so later changes to the caller's list do not reach the step. A null
     * argument throws NullPointerException.
     */
    public void setPossibleImageAnswers(List<ImageAnswer> possibleImageAnswers) {
        this.possibleImageAnswers = new ArrayList<>(possibleImageAnswers);
    }

    public void setSubmittedAnswers(List<String> submittedAnswers) {
        // Null is kept as null, which assignPointsFeedback treats as no answers; any other list is
        // stored as a copy.
        this.submittedAnswers = submittedAnswers == null ? null : new ArrayList<>(submittedAnswers);
    }

    public void incrementAttempts() {
        // Unboxes and reboxes the count. Nothing is saved until the step is updated in the
        // database.
        attemptsMade = attemptsMade + 1;
    }

    public int getRemainingAttempts() {
        // The size of points is the number of allowed attempts. Example: points [10, 5, 2] with 1
        // attempt made gives 2; after 4 attempts, max keeps the result at 0 rather than -1.
        return Math.max(0, points.size() - getAttemptsMade());
    }

    /**
     * Points for a right answer given at this attempt (1 is the first); 0 past the last attempt.
     */
    public int calculatePointsToAwardForAttemptsMade(int attempts) {
        // Example with points [10, 5, 2]: 2 attempts returns 5, while 0 or 4 attempts return 0, so
        // no index outside the list is read.
        if (attempts < 1 || attempts > points.size()) {
            return 0;
        }
        return points.get(attempts - 1);
    }

    /**
     * Records a right answer: one more attempt, and the points that attempt earns.
     */
    public void answeredCorrectly() {
        // The attempt is counted before scoring, so the right answer is scored as the attempt it
        // was. A right first answer makes attemptsMade 1 and earns points[0], which is 10 with
        // points [10, 5, 2].
        incrementAttempts();
        correct = true;
        awardedPoints = calculatePointsToAwardForAttemptsMade(getAttemptsMade());
    }

    /**
     * Scores a points-feedback question: the sum of the points of each submitted possible answer.
     */
    public int assignPointsFeedback() {
        int total = 0;
        if (submittedAnswers != null) {
            for (String submitted : submittedAnswers) {
                // indexOf uses equals and returns the first match, so a duplicated possible answer
                // always scores the first copy's points, and an answer submitted twice scores
                // twice.
                int index = possibleAnswers.indexOf(submitted);
                // Answers not in the list (index -1) and indexes past the end of points add
                // nothing. Example: possible [A, B, C], points [3, -1, 2] and submitted [A, B]
                // give 2.
                if (index >= 0 && index < points.size()) {
                    total += points.get(index);
                }
            }
        }
        // Replaces awardedPoints with the total, which can be 0 or negative.
        awardedPoints = total;
        return total;
    }

    /**
     * The most a team can score on this step.
     */
    public int getMaximumPoints() {
        int maximum = 0;
        // For a right-or-wrong question the largest single entry counts: [10, 5, 2] gives 10.
        // Because maximum starts at 0, a list of only negative entries gives 0.
        if (booleanMultipleChoice) {
            for (Integer p : points) {
                maximum = Math.max(maximum, p);
            }
        } else {
            // Otherwise only the positive entries are summed: [3, -1, 2] gives 5, and a list with
            // no positive entries gives 0.
            for (Integer p : points) {
                if (p > 0) maximum += p;
            }
        }
        return maximum;
    }

    public boolean isDistributedPoints(GameManager gameManager) {
        // All three must hold. && stops at the first false, so the game is consulted only when
        // distributedPoints is true, and the task only when the game is also live.
        return distributedPoints && gameManager.getCurrentGame().getLiveGameplay() && task.getLiveGameplay();
    }

    /**
     * The collectables this step awards that the player has not unlocked yet.
     */
    public ArrayList<Collectable> lockedCollectablesToAward(Context context) {
        return Collectable.getLockedCollectablesByServerIds(context, collectableIds);
    }

    /**
     * Unlocks every collectable this step awards (the server already knows, so nothing is sent).
     */
    public void unlockCollectables(Context context) {
        for (Collectable collectable : lockedCollectablesToAward(context)) {
            // lockedCollectablesToAward is called once, before the loop starts. Each collectable
            // it returns is unlocked through the shared GameManager instance with false as the
            // last argument.
            collectable.unlockByCreatingResponse(context, GameManager.getInstance(context), false);
        }
    }

}
