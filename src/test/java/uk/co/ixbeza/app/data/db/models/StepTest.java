/*
 * Checks a step's scoring rules on steps read from the sample game file with the same Gson
 * settings the app uses. One test covers points per attempt and remaining attempts; the other
 * covers scoring a points-feedback answer.
 */
package uk.co.ixbeza.app.data.db.models;

import static org.junit.Assert.assertEquals;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.FileReader;
import java.util.Arrays;
import org.junit.Test;

/** The scoring rules of a step, on the sample game's steps read as the app reads them (exposed fields only). */
public class StepTest {
    /**
     * Walks game.task_groups[].tasks[].steps[] and returns the first step whose id matches. The
     * file is read again on each call, relative to the working directory, and an unknown id fails
     * with an AssertionError.
     */
    private static Step step(int id) throws Exception {
        try (FileReader in = new FileReader("stubs/server/sample-game.json")) {
            for (JsonElement group : JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("game").getAsJsonArray("task_groups")) {
                for (JsonElement task : group.getAsJsonObject().getAsJsonArray("tasks")) {
                    for (JsonElement s : task.getAsJsonObject().getAsJsonArray("steps")) {
                        if (s.getAsJsonObject().get("id").getAsInt() == id) {
                            return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(s, Step.class);
                        }
                    }
                }
            }
        }
        throw new AssertionError("no step " + id);
    }

    @Test
    public void pointsFallWithEachAttemptAndRunOut() throws Exception {
        Step acorns = step(3002); // points [10, 5]: two attempts
        assertEquals(10, acorns.calculatePointsToAwardForAttemptsMade(1));
        assertEquals(5, acorns.calculatePointsToAwardForAttemptsMade(2));
        // Both an attempt past the end of the points list (3) and attempt 0 give no points.
        assertEquals(0, acorns.calculatePointsToAwardForAttemptsMade(3));
        assertEquals(0, acorns.calculatePointsToAwardForAttemptsMade(0));
        assertEquals(2, acorns.getRemainingAttempts());
        acorns.incrementAttempts(); // one wrong answer
        assertEquals(1, acorns.getRemainingAttempts());
        // After one wrong attempt, a correct answer awards the second-attempt value, 5, and leaves
        // no attempts.
        acorns.answeredCorrectly(); // right at the second attempt
        assertEquals(5, acorns.getAwardedPoints());
        assertEquals(0, acorns.getRemainingAttempts());
    }

    @Test
    public void pointsFeedbackScoresTheChosenAnswer() throws Exception {
        Step trail = step(3007); // Easy / Just right / Hard for 5 / 10 / 15
        // With nothing submitted, and with an answer that matches no option, the score is 0. A
        // matching answer also stores its score as the awarded points.
        assertEquals(0, trail.assignPointsFeedback()); // nothing submitted
        trail.setSubmittedAnswers(Arrays.asList("Hard"));
        assertEquals(15, trail.assignPointsFeedback());
        assertEquals(15, trail.getAwardedPoints());
        trail.setSubmittedAnswers(Arrays.asList("Something else"));
        assertEquals(0, trail.assignPointsFeedback());
    }
}
