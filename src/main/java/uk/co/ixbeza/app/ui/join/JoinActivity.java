/*
 * Reads the join code and the stored preferences in onCreate, then either joins at once or shows a
 * tribe fragment whose callbacks (didSelectTribeIdentifier, didSelectCaptain) lead to the same
 * joinGame. joinGame builds the local Player on the UI thread. It then runs the server join and
 * the asset download on a pool thread and comes back to the UI thread to dismiss the progress
 * dialog and open the next screen or show an error. The fields rejoinPin, tribeId and isRejoin are
 * set in onCreate and read later by joinGame and openGame. The blocking error alert reports its
 * buttons back through alertActionListener.
 */
package uk.co.ixbeza.app.ui.join;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import java.util.Date;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.utils.constants.Extras;
import uk.co.ixbeza.app.data.db.models.Game;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.Tribe;
import uk.co.ixbeza.app.data.db.models.TutorialObject;
import uk.co.ixbeza.app.data.network.models.AuthResponse;
import uk.co.ixbeza.app.managers.DownloadManager;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;
import uk.co.ixbeza.app.ui.pre_step.VideoPopupActivity;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.FirebaseUtils;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.ThreadManager;
import uk.co.ixbeza.app.utils.models.JoinGameException;

/**
 * Joins the current game. A code carrying a rejoin pin ("pin@code/tribe") joins at once as that
 * team; otherwise the team first picks its tribe (TribeSelectFragment), or types its tribe code or
 * becomes captain (TribeCodeEntryFragment) when the game joins by tribe code. The joining player is
 * created, joined through GameManager, the game's assets are downloaded, and the tutorial or the
 * main menu opens.
 */
public class JoinActivity extends AbstractActivity implements CommonUtils.AlertActionListener {

    private GameManager mGameManager;
    private SharedPreferences prefs;
    /**
     * A new dialog is made by each joinGame call; whichever branch of the background task finishes
     * dismisses it on the UI thread.
     */
    private ProgressDialog pd;
    /**
     * Empty rather than null when neither preferences nor the code supply a pin; isRejoin is
     * derived only from whether it is empty.
     */
    private String rejoinPin;
    /**
     * Given to the joining Player whatever tribe is picked; the code's "/" part overrides the
     * stored value.
     */
    private String tribeId;
    private boolean isRejoin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGameManager = GameManager.getInstance(this);
        prefs = getSharedPreferences("WG_PREFS", MODE_PRIVATE);
        // Makes sure a game is loaded before the tribe checks below; if there is still none,
        // onCreate joins without a tribe.
        if (mGameManager.getCurrentGame() == null) {
            mGameManager.setupPreloadedGame();
        }

        // The pin and tribe parts of the code win over the ones the caller stored.
        rejoinPin = prefs.getString("REJOIN_PIN", "");
        tribeId = prefs.getString("TRIBE_ID", null);
        String gameCode = getIntent().getStringExtra("GAME_CODE");
        // For example "1234@ABCD/7" gives rejoinPin "1234" and gameCode "ABCD/7". "1234@" splits
        // to a single part because split drops trailing empty strings, so gameCode becomes "".
        if (gameCode != null && gameCode.contains("@")) {
            String[] parts = gameCode.split("@");
            rejoinPin = parts[0];
            gameCode = parts.length > 1 ? parts[1] : "";
        }
        // "ABCD/7" gives tribeId "7", and "ABCD/7/x" also gives "7"; a code without "/" keeps the
        // tribe id read from preferences.
        if (gameCode != null && gameCode.split("/").length > 1) {
            tribeId = gameCode.split("/")[1];
        }
        isRejoin = !TextUtils.isEmpty(rejoinPin);

        AuthResponse preAuthData = getIntent().getParcelableExtra("PRE_AUTH_DATA");
        // commit writes synchronously, so the identifier and token are saved before onCreate goes
        // on to start any join.
        if (preAuthData != null && preAuthData.getAuthenticated()) {
            prefs.edit().putString("AUTH_IDENTIFIER", preAuthData.getAuthenticationIdentifier())
                    .putString("AUTH_TOKEN", preAuthData.getAuthToken()).commit();
        }

        // On recreation the fragment manager restores any tribe fragment already shown, so no new
        // fragment or join is started; the parsing above still runs so the callbacks find their
        // fields set.
        if (savedInstanceState != null) {
            return;
        }
        Game game = mGameManager.getCurrentGame();
        // A rejoin skips tribe choice entirely, and tribe-code entry takes precedence over the
        // tribe list; a game with neither joins without a tribe.
        if (isRejoin || game == null) {
            joinGame(null, false);
        } else if (game.isJoinViaTribeCodeEnabled()) {
            showFragment(new TribeCodeEntryFragment());
        } else if (game.getTribes() != null && !game.getTribes().isEmpty()) {
            showFragment(new TribeSelectFragment());
        } else {
            joinGame(null, false);
        }
    }

    /**
     * No layout is set by this activity, so the fragment is placed in the window's content view
     * and fills the screen.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    public void didSelectTribeIdentifier(String tribeCode) {
        didSelectTribeIdentifier(tribeCode, false);
    }

    /**
     * May be called from a worker thread (TribeCodeEntryFragment re-downloads the game first).
     */
    public void didSelectTribeIdentifier(final String tribeCode, final boolean isCaptain) {
        // Posted to the UI thread because joinGame creates and shows a dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If no tribe code matches, selected stays null and the join goes ahead without a
                // tribe; with duplicate codes the last match wins because the loop never breaks.
                Tribe selected = null;
                for (Tribe tribe : mGameManager.getCurrentGame().getTribes()) {
                    if (tribe.getCode() != null && tribe.getCode().equalsIgnoreCase(tribeCode)) {
                        selected = tribe;
                    }
                }
                joinGame(selected, isCaptain);
            }
        });
    }

    /**
     * A captain joins without a tribe; the server gives the captain a new one.
     */
    public void didSelectCaptain() {
        joinGame(null, true);
    }

    private void joinGame(Tribe tribe, boolean isCaptain) {
        pd = new ProgressDialog(this);
        pd.setMessage(StringTranslator.getInstance(this).localizedStringForKey(R.string.loading_game_info, "loading_game_info", (Object[]) null));
        pd.setCancelable(false);
        pd.show();

        // The team is created and made current here on the UI thread, before the worker thread
        // calls joinGameInBackground.
        final Player player = new Player();
        player.setLocal(true);
        player.setTribe(tribe);
        player.setTribeId(tribeId);
        player.setCaptain(isCaptain);
        if (isRejoin) {
            player.setRejoinPin(rejoinPin);
        }
        mGameManager.createTeam(player);
        mGameManager.setTeam(player);

        ThreadManager.getThreadPoolInstance().execute(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                ThreadManager.setThreadId("JoinActivity.joinGame()");
                try {
                    mGameManager.joinGameInBackground();
                    // The game state is saved only once the server has accepted the join.
                    if (!prefs.getBoolean("GAME_IN_PROGRESS", false)) {
                        // Lands in the generic catch below, so a refused join is logged and offers
                        // Try again like any other failure.
                        throw new IllegalStateException("Join not accepted");
                    }
                    // Runs on the worker thread before openGame, so the progress dialog stays up
                    // until every asset download returns.
                    DownloadManager.downloadAssets(JoinActivity.this);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();
                            openGame();
                        }
                    });
                } catch (final JoinGameException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();
                            MainMenuActivity.showJoinError(JoinActivity.this, JoinActivity.this, e.getReason());
                        }
                    });
                } catch (Exception e) {
                    FirebaseUtils.crashLogException(e);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();
                            showBlockingErrorAlert(StringTranslator.getInstance(JoinActivity.this).localizedStringForKey(R.string.error_joining_game, "error_joining_game", (Object[]) null), StringTranslator.getInstance(JoinActivity.this).localizedStringForKey(R.string.error_loading_game, "error_loading_game", (Object[]) null), new Integer[]{Extras.TRY_AGAIN, Extras.CONTACT_ORGANISER_FOR_SUPPORT}, null, false);
                        }
                    });
                }
            }
        });
    }

    /**
     * Opens the game's tutorial (images or video), which leads on to the main menu, or the main
     * menu itself. Without a tutorial a first join starts a rolling game's clock here, as the
     * tutorial's Done does.
     */
    private void openGame() {
        Game game = mGameManager.getCurrentGame();
        TutorialObject tutorial = game.getTutorialObject();
        Intent intent;
        if (game.shouldShowTutorial() && tutorial != null && tutorial.getTutorialType() == TutorialObject.TUTORIAL_TYPE.VIDEO && tutorial.getTutorialVideo() != null) {
            intent = new Intent(this, VideoPopupActivity.class);
            intent.putExtra("TUTORIAL_VID_S3", tutorial.getTutorialVideo().getS3Key());
            intent.putExtra("LOADING_TUTORIAL_VIDEO", true);
        } else if (game.shouldShowTutorial() && tutorial != null && tutorial.getTutorialImages() != null && !tutorial.getTutorialImages().isEmpty()) {
            intent = new Intent(this, TutorialActivity.class);
        } else {
            if (!isRejoin && game.getGamePlayDurationMinutes() > 0) {
                mGameManager.setRollingGameStartTime(CommonUtils.dateToString(new Date()));
            }
            intent = new Intent(this, MainMenuActivity.class);
        }
        intent.putExtra("ON_JOIN", true);
        intent.putExtra("IS_REJOIN", isRejoin);
        startActivity(intent);
        // Finishing here means Back from the next screen does not return to the join flow.
        finish();
    }

    private void showBlockingErrorAlert(String title, String subtitle, Integer[] errorList, String alertAction, boolean isEndOfGame) {
        CommonUtils.populateAndShowBlockingAlert(this, title, subtitle, errorList, this, alertAction, isEndOfGame);
    }

    @Override
    public void alertActionListener(String alertAction) {
        // Only "Exit game" is acted on: the game is quit and the entry screen opened; any other
        // action leaves this screen as it is.
        if ("Exit game".equals(alertAction)) {
            mGameManager.quitGame();
            startActivity(new Intent(this, EntryActivity.class));
            finish();
        }
    }

    @Override
    public void alertCallContactSupport() {
    }
}
