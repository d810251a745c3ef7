/*
 * Counts down the game time, shows it as hh:mm:ss and uses each tick to drive minute-based events:
 * task group expiry and activation, scheduled messages and hiding the scoreboard. Every threshold
 * uses whole minutes remaining plus one. On finish it marks the game as not started and sends a
 * local GAME_FINISHED broadcast.
 */
package uk.co.ixbeza.app.utils;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import uk.co.ixbeza.app.data.db.models.ScheduledMessage;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.TaskGroupManager;

public class GameTimer extends CountDownTimer {

    TextView txtTimer;
    private Context mContext;
    private GameManager mGameManager;
    /**
     * The caller's list itself; sent messages are removed from it during ticks.
     */
    private ArrayList<ScheduledMessage> scheduledMessages;
    private ScheduledMessageListener mScheduledMessageListener;
    /**
     * Keeps scheduledDisableScoreboard to a single call.
     */
    private boolean scoreboardHidden = false;

    public interface ScheduledMessageListener {
        void sendScheduledMessage(ScheduledMessage message);
    }

    public GameTimer(Context context, long millisInFuture, long countDownInterval, TextView timer, ArrayList<ScheduledMessage> messages, ScheduledMessageListener listener) {

        super(millisInFuture, countDownInterval);
        mContext = context;
        mGameManager = GameManager.getInstance(mContext);
        scheduledMessages = messages;
        txtTimer = timer;
        this.mScheduledMessageListener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // For 3725400 ms this gives 1 hour, 2 minutes and 5 seconds, shown as "01:02:05".
        long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished - TimeUnit.HOURS.toMillis(hours));
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished - TimeUnit.HOURS.toMillis(hours) - TimeUnit.MINUTES.toMillis(minutes));
        txtTimer.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
        // With 4:30 left the threshold is 5, and it stays 5 for every tick within that minute, so
        // these calls repeat with the same value.
        TaskGroupManager.expireRelevantTaskGroupsForTimeRemaining(mContext, (int) TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) + 1);
        TaskGroupManager.activateTaskGroupsForTimeThreshold(mContext, (int) TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) + 1);
        TaskGroupManager.activateSequencedLocationsForTimeThreshold(mContext, (int) TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) + 1);

        if (scheduledMessages != null) {
            for (int i = 0; i < scheduledMessages.size(); i++) {
                // Removing then stepping i back avoids skipping the next item, so each message is
                // sent at most once; one whose minute passed before the timer started never
                // matches.
                if (scheduledMessages.get(i).getMinutes() == (int) (TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)+1)) {
                    mScheduledMessageListener.sendScheduledMessage(scheduledMessages.get(i));
                    scheduledMessages.remove(i);
                    i--;
                }
            }
        }
        if (!this.scoreboardHidden) {
            // Checked on every tick until it matches once, then skipped via scoreboardHidden.
            if (mGameManager.getDisableScoreboardMinutes() == (int) (TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)+1)) {
                this.scoreboardHidden = true;
                mGameManager.scheduledDisableScoreboard();
            }
        }
    }

    @Override
    public void onFinish() {
        // The last tick can leave a nonzero time showing, so zeros are set explicitly.
        txtTimer.setText("00:00:00");
        mGameManager.setGameStarted(false);
        Intent intent = new Intent("uk.co.ixbeza.app.GAME_FINISHED");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
}
