/*
 * Lets a game master move the current game's finish time. onCreate parses the game's start and
 * finish strings and fills the date and time pickers with the current finish. If the game has
 * started, it also stops the date picker from going before the start day. A date that fails to
 * parse, or a game not yet started, closes the screen. continueClickGMAdjustTime builds the chosen
 * moment and accepts it only if it is after both the start and the present. requestTimeUpdate then
 * formats that moment, sends it on a pool thread through GameManager.performManagerAction and
 * stores it locally; it closes the screen on success or shows a toast on a RestClientException.
 */
package uk.co.ixbeza.app.ui.navdraweroptions;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.springframework.web.client.RestClientException;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.network.RESTClient;
import uk.co.ixbeza.app.data.network.RESTService;
import uk.co.ixbeza.app.data.network.models.ManagerResponse;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.FirebaseUtils;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.ThreadManager;

/**
 * GMAdjustTimeActivity
 *
 * <p>
 *
 * Activity for the Game Master "adjust finish time" feature.
 */
public class GMAdjustTimeActivity extends AppCompatActivity {
    private static final String TAG = "GMAdjustTimeActivity";

    /**
     * cal and currentFinish both hold the existing finish and feed the date and time pickers.
     */
    Calendar cal = Calendar.getInstance();
    /**
     * Holds the game start, used as the lower bound when a new finish is checked.
     */
    Calendar startCalendar = Calendar.getInstance();
    /**
     * Written on the UI thread in continueClickGMAdjustTime and read by the worker that
     * requestTimeUpdate starts right after.
     */
    Calendar chosenCalendar = Calendar.getInstance();
    Calendar currentFinish = Calendar.getInstance();

    TimePicker timePicker;
    DatePicker datePicker;

    GameManager mGameManager;

    RelativeLayout backgroundContainer;
    ProgressDialog pd;

    private RESTService restService;

    /**
     * onCreate for the Activity.
     *
     * @param savedInstanceState the saved instance state, if applicable
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_gm_adjust_time);

        restService = RESTClient.getClient().create(RESTService.class);
        mGameManager = GameManager.getInstance(getApplicationContext());
        mGameManager.isScreenLoading = false;

        FirebaseUtils.analyticsLogActivityOpened("GMAdjustTimeActivity_opened",
                FirebaseAnalytics.getInstance(this));

        backgroundContainer = findViewById(R.id.rl_background);

        timePicker = findViewById(R.id.timePicker);

        datePicker = findViewById(R.id.datePicker);

        if (mGameManager.currentTheme.getSecondaryBackground() != null) {
            CommonUtils.setBackground(this, backgroundContainer,
                    mGameManager, TAG);
        }

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        String startDateString = mGameManager.getCurrentGame().getStart();
        String currentFinishString = mGameManager.getCurrentGame().getFinish();
        Date startDate = CommonUtils.stringToDate(startDateString);
        Date finishDate = CommonUtils.stringToDate(currentFinishString);
        // Both strings must parse. If stringToDate returns null for either, the screen closes
        // without any message.
        if (startDate != null && finishDate != null) {
            startCalendar.setTime(startDate);
            cal.setTime(finishDate);
            // Calendar.MONTH is zero-based, matching DatePicker.updateDate, so no adjustment is
            // needed. Calendar.DATE is the day of the month.
            datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
            currentFinish.setTime(finishDate);
            // setCurrentHour and setCurrentMinute are the deprecated TimePicker setters, hence the
            // suppressed deprecation warning. The hour is given in 24-hour form.
            timePicker.setCurrentHour(currentFinish.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(currentFinish.get(Calendar.MINUTE));

            // The finish can be changed only after the game has started. Before that, a toast
            // explains the error and the screen closes.
            if (!mGameManager.isGameStarted()) {
                Toast.makeText(this, StringTranslator.getInstance(this)
                        .localizedStringForKey(R.string.gm_action_finish_time_error,
                                "gm_action_finish_time_error", (Object[]) null), Toast.LENGTH_LONG).show();
                mGameManager.isScreenLoading = false;
                finish();
            } else {
                // Limits the date picker to days from the game start onward. The exact time is
                // still checked in continueClickGMAdjustTime.
                datePicker.setMinDate(startDate.getTime());
            }
        } else {
            finish();
        }
    }

    /**
     * OK click for date and time picker.
     * @param view the button view
     */
    public void continueClickGMAdjustTime(View view) {
        int year = datePicker.getYear();
        // The month from DatePicker is zero-based and passes straight into Calendar.set, which
        // uses the same convention.
        int month = datePicker.getMonth();
        int day = datePicker.getDayOfMonth();
        int hour = timePicker.getCurrentHour();
        int minute = timePicker.getCurrentMinute();
        // This set call leaves SECOND and MILLISECOND untouched, so they are cleared separately
        // and picking 18:30 gives 18:30:00.000.
        chosenCalendar.set(year, month, day, hour, minute);
        chosenCalendar.set(Calendar.SECOND, 0);
        chosenCalendar.set(Calendar.MILLISECOND, 0);
        // The current time is read at click time, so the check uses the moment of submission.
        Date date = Calendar.getInstance().getTime();
        long currentTime = date.getTime();
        // Both bounds are strict. For a game started at 09:00 and a click at 14:00 on the same
        // day, 12:00 is rejected as past, 14:00 is rejected as not later than now, and 15:00 is
        // accepted.
        if (chosenCalendar.after(startCalendar) && chosenCalendar.getTimeInMillis() > currentTime) {
            pd = new ProgressDialog(this);
            pd.setMessage(StringTranslator.getInstance(this)
                    .localizedStringForKey(R.string.msg_updating_game_finish,
                            "msg_updating_game_finish", (Object[]) null));
            pd.setCancelable(false);
            pd.show();
            // The dialog is shown and made non-cancellable before the request starts; the worker
            // dismisses it.
            requestTimeUpdate();
        } else {
            Toast.makeText(this, StringTranslator.getInstance(this)
                    .localizedStringForKey(R.string.msg_finish_time_invalid,
                            "msg_finish_time_invalid", (Object[]) null), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Cancel click for date and time picker.
     * @param view the button
     */
    public void cancelClickGMAdjustTime(View view) {
        finish();
    }

    /**
     * Requests an update to the game finish time.
     */
    void requestTimeUpdate() {
        ThreadManager.getThreadPoolInstance().execute(new Runnable() {
            @Override
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                boolean hasError = false;
                try {
                    // The pattern writes the local date and time with milliseconds and a numeric
                    // zone offset such as +0100. Locale.ENGLISH keeps the text independent of the
                    // device language.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                            Locale.ENGLISH);
                    // Despite the variable name, this string is the new finish time taken from
                    // chosenCalendar.
                    String formattedGameStartTime = sdf.format(new Date(chosenCalendar.getTimeInMillis()));
                    ManagerResponse managerResponse = new ManagerResponse();
                    ManagerResponse.Game adjustTimeGame = new ManagerResponse.Game();
                    adjustTimeGame.setFinish(formattedGameStartTime);
                    managerResponse.setGame(adjustTimeGame);
                    mGameManager.performManagerAction(
                            managerResponse, restService);
                    //Update game finish time on client too
                    mGameManager.setGameFinishLocally(formattedGameStartTime);
                } catch (RestClientException e) {
                    hasError = true;
                    showUpdateFailure();
                } finally {
                    // The finally block dismisses the dialog after success and after a
                    // RestClientException.
                    pd.dismiss();
                }
                // Finishes only on success. After a failure the toast shows and the pickers remain
                // for another attempt.
                if (!hasError) {
                    GMAdjustTimeActivity.this.finish();
                }
            }
        });
    }

    /**
     * Shows an update failure toast.
     */
    void showUpdateFailure() {
        // Posted to the UI thread because it is called from the pool worker. It reuses the error
        // text from the not-started case in onCreate.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplication(),
                        StringTranslator.getInstance(GMAdjustTimeActivity.this)
                                .localizedStringForKey(R.string.gm_action_finish_time_error,
                                        "gm_action_finish_time_error", (Object[]) null), Toast.LENGTH_LONG).show();
            }
        });
    }
}
