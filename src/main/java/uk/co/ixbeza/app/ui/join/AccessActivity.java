/*
 * Entry screen that turns a game code into an opened game, and also runs the in-app flexible
 * update flow. When it is created, performNextStep reads flags and stored codes from the
 * "WG_PREFS" preferences and may at once open the main menu, a login or join screen, the mini
 * login, or auto-submit a stored code. A code can be typed, scanned, or delivered by a Branch deep
 * link, and every submit path goes through btnNextClicked, which shows the progress dialog pd and
 * then runs loadThemeAndLaunchIfSuccessful on a pool thread. That worker stores any rejoin pin and
 * tribe id, loads the theme and game information, and opens LoginActivity or JoinActivity;
 * clearLoadingState or showBlockingErrorAlert then close pd on the UI thread and mark the idling
 * resource idle. The Play update listener is registered in onCreate and onStart and removed in
 * onStop.
 */
package uk.co.ixbeza.app.ui.join;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.espresso.IdlingResource;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONObject;
import org.springframework.web.client.HttpClientErrorException;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Game;
import uk.co.ixbeza.app.data.network.GameNotFoundException;
import uk.co.ixbeza.app.data.network.RESTClient;
import uk.co.ixbeza.app.data.network.RESTService;
import uk.co.ixbeza.app.managers.DownloadManager;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.RealtimeSessionManager;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.FirebaseUtils;
import uk.co.ixbeza.app.utils.SimpleIdlingResource;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.ThreadManager;
import uk.co.ixbeza.app.utils.constants.Extras;
import uk.co.ixbeza.mini.app.ui.join.LoginMiniActivity;

/**
 * Passes itself to CommonUtils.populateAndShowBlockingAlert as the alert listener; of its two
 * callbacks, one only logs and the other is empty.
 */
public class AccessActivity extends AbstractActivity implements CommonUtils.AlertActionListener {

    /**
     * Request code for ScannerActivity; onActivityResult matches on it to read the scanned code.
     */
    private final static int SCAN_CODE = 1;
    private static final String TAG = "AccessActivity";
    /**
     * Request code given to startUpdateFlowForResult; onActivityResult only logs a result that is
     * not RESULT_OK.
     */
    private static final int APP_UPDATE_REQUEST_CODE = 43;
    EditText gameCodeEditText;
    Button btnNext;
    TextView versionCode;
    private RESTService restService;
    /**
     * Created anew on each submit in btnNextClicked and dismissed by clearLoadingState or
     * showBlockingErrorAlert, which both dereference it, so a load has to start through
     * btnNextClicked (as every performClick call here does).
     */
    private ProgressDialog pd;
    private GameManager mGameManager;
    /**
     * Holds the part after '/' in the last submitted code, or null; it is kept across recreation
     * through onSaveInstanceState and restored in onCreate.
     */
    private String tribeId;
    /**
     * Busy (not idle) while a load runs on the pool and idle otherwise, so Espresso tests wait for
     * the load to finish.
     */
    private SimpleIdlingResource mIdlingResource;
    private SharedPreferences prefs;
    /**
     * One editor is reused by the UI thread, the Branch callback and the worker thread; each group
     * of writes is followed by a synchronous commit.
     */
    private SharedPreferences.Editor editor;
    /**
     * Set when the code came from the scanner so a not-found error shows the QR-specific message;
     * it is cleared after that message or when a scan is cancelled.
     */
    boolean fromScan = false;
    String rejoinPin;
    private AppUpdateManager appUpdateManager;
    /**
     * Built in checkForUpdateAndRegisterListener; it reacts to install state changes and removes
     * itself once the update reports INSTALLED.
     */
    private InstallStateUpdatedListener installStateUpdatedListener;
    /**
     * Returns the {@link SimpleIdlingResource}, creating it on first use.
     */
    public IdlingResource getIdlingResource() {
        // Lazy creation lets a test call this before onCreate and still get the instance that
        // onCreate later reuses and marks idle.
        if (mIdlingResource == null) {
            mIdlingResource = new SimpleIdlingResource();
        }
        return mIdlingResource;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access);
        // Created before performNextStep, which can click Next at once and start a load that needs
        // this service.
        restService = RESTClient.getClient().create(RESTService.class);
        // Must run before the getAppUpdateInfo call below, because it is what assigns
        // appUpdateManager.
        checkForUpdateAndRegisterListener();
        // Goes through the getter so that an instance a test already holds is kept rather than
        // replaced.
        mIdlingResource = (SimpleIdlingResource) getIdlingResource();
// Set idling resource to idle initially
        mIdlingResource.setIdleState(true);
        gameCodeEditText = findViewById(R.id.gameCodeEditText);
        btnNext = findViewById(R.id.btnNext);
        versionCode = findViewById(R.id.versionCode);
        versionCode.setText("3.9.6-15-g367bd932");
//Check whether edittext is empty or not
        gameCodeEditText.addTextChangedListener(new TextWatcher() {
            // Next is enabled only while the field is non-empty; text set from code (deep link,
            // scan, stored codes) also fires this watcher.
            public void afterTextChanged(Editable s) {
                if (!gameCodeEditText.getText().toString().isEmpty()) {
                    btnNext.setEnabled(true);
                } else {
                    btnNext.setEnabled(false);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //ignore
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //ignore
            }
        });
        // Restores the tribe id saved by onSaveInstanceState when the activity is recreated.
        if (savedInstanceState != null) {
            tribeId = savedInstanceState.getString("tribeId", null);
        }
        // All routing flags and stored codes (GAME_IN_PROGRESS, GAME_LOADED, DEEPLINK_CODE,
        // UPDATE_CODE) are read from this private preferences file.
        prefs = AccessActivity.this.getSharedPreferences("WG_PREFS", MODE_PRIVATE);
        editor = prefs.edit();
        // Must be assigned before performNextStep, which calls into the game manager on its first
        // line.
        mGameManager = GameManager.getInstance(this);
        // Runs on every creation, so opening this activity can immediately launch another screen
        // or submit a stored code.
        performNextStep();
        // Checked after performNextStep, which may have resumed the game; a game with live
        // gameplay is flagged to wait for a rejoin event.
        if (mGameManager.getCurrentGame() != null && mGameManager.getCurrentGame().getLiveGameplay()){
            mGameManager.setWaitingForRejoinEvent(true);
            Log.d("WG","WAITINGFORREJOINEVENT = YES");
        }

        // Reacts only to an already DOWNLOADED install status, so an update finished earlier still
        // leads to the restart prompt.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    promptRestartDialog();
                }
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Re-registers the listener that onStop removed, so install progress is only observed
        // while the activity is visible.
        appUpdateManager.registerListener(installStateUpdatedListener);
        /**
         * App Deep Links
         * Handle any incoming Branch app or web links.
         **/
        checkForDeepLink();
    }

    @Override
    public void onNewIntent(Intent intent){
        // Replacing the stored intent makes the next checkForDeepLink, which reads
        // getIntent().getData(), see the newest link instead of the launching one.
        super.onNewIntent(intent);
        this.setIntent(intent);
    }

    /**
     * Checks Branch SDK for Deeplinks
     **/
    public void checkForDeepLink() {
        Branch branch = Branch.getInstance();
        // The session is started with the current intent's data (which may be null) and this
        // activity; the outcome is handled entirely in onInitFinished.
        branch.initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                // On an error the stored deep link code is cleared, so performNextStep will not
                // auto-join a stale code.
                if (error == null) {
                    // params are the deep linked params associated with the link that the user clicked -> was re-directed to this app
                    // params will be empty if no data found
                    if (referringParams.optBoolean("+clicked_branch_link", false) == true){
                        Log.i("BRANCH SDK", "App was opened by Branch Link");
                        // A Branch link was used to open app
                        if (!prefs.getBoolean("GAME_LOADED", false) && !prefs.getBoolean("GAME_IN_PROGRESS", false)) {
                            // No game being joined
                            // If the user is returning to the app via the Branch link, automatically proceed.
                            Log.i("BRANCH SDK", "code" + referringParams.optString("code", ""));
                            gameCodeEditText.setText(referringParams.optString("code", ""));
                            // Next is pressed only for a non-empty code; a link without a "code"
                            // parameter leaves the user on this screen with an empty field.
                            if (gameCodeEditText.getText().toString().length() > 0 && !TextUtils.isEmpty(gameCodeEditText.getText().toString()))
                                btnNext.performClick();
                        } else {
                            // Game being joined already, so save in sharedPreferences instead
                            if (editor != null) {
                                // Stored for performNextStep, which submits it on a later creation
                                // once neither the in-progress nor the loaded-game route applies.
                                editor.putString("DEEPLINK_CODE", referringParams.optString("code", ""));
                                // Notify listeners that a deep link was opened
                                Intent intent = new Intent("uk.co.ixbeza.app.DEEP_LINK_OPENED");
                                // Only a local broadcast inside the app; receivers registered for
                                // this action decide what to do with the new code.
                                LocalBroadcastManager.getInstance(AccessActivity.this).sendBroadcast(intent);
                            }
                        }
                    } else {
                        // App not opened after using Branch link, so save the deeplink code as empty
                        if (editor != null) {
                            editor.putString("DEEPLINK_CODE", "");
                            Log.i("BRANCH SDK", "App not opened by Branch Link");
                        }
                    }
                } else {
                    if (editor != null) {
                        editor.putString("DEEPLINK_CODE", "");
                        Log.i("BRANCH SDK", "Error: " + error.getMessage());
                    }
                }
                // A single commit covers whichever branch wrote DEEPLINK_CODE; commit writes
                // synchronously before the callback returns.
                if (editor != null) {
                    editor.commit();
                }
            }
        }, this.getIntent().getData(), this);
    }

    /**
     * Creates the update manager and its listener, registers the listener, then asks for update
     * info and starts a flexible update when one is available and allowed.
     */
    public void checkForUpdateAndRegisterListener() {
        // Creates instance of the manager.
        appUpdateManager = AppUpdateManagerFactory.create(this);

        installStateUpdatedListener = new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(InstallState installState) {
                // DOWNLOADED asks the user to restart, INSTALLED unregisters this listener, and
                // every other status is only logged.
                if (installState.installStatus() == InstallStatus.DOWNLOADED) {
                    // After the update is downloaded, request user confirmation to restart the app.
                    promptRestartDialog();
                } else if (installState.installStatus() == InstallStatus.INSTALLED){
                    if (appUpdateManager != null){
                        appUpdateManager.unregisterListener(this);
                    }
                } else {
                    Log.i(TAG, "InstallStateUpdatedListener: state: " + installState.installStatus());
                }
            }
        };


        // The listener is registered here from onCreate. onStop unregisters it, and onStart
        // registers it again.
        appUpdateManager.registerListener(installStateUpdatedListener);

        // Requests the current update info.
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        // Checks that the platform will allow the specified type of update.
        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                // A flexible update is started only when one is available and that type is
                // permitted; otherwise an already downloaded update still triggers the restart
                // prompt.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    try {
                        // The result of the update dialog comes back through onActivityResult
                        // under APP_UPDATE_REQUEST_CODE.
                        appUpdateManager.startUpdateFlowForResult(
                                // Pass the info that is returned by 'getAppUpdateInfo()'.
                                appUpdateInfo,
                                AppUpdateType.FLEXIBLE,
                                //activity
                                AccessActivity.this,
                                // Include a request code to later monitor this update request.
                                APP_UPDATE_REQUEST_CODE);
                    } catch (IntentSender.SendIntentException e) {
                        // A failure to start the flow is only logged and the screen carries on as
                        // normal.
                        Log.e(TAG, "Error requesting app update: " + e.getLocalizedMessage());
                        e.printStackTrace();
                    }
                } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    promptRestartDialog();
                } else {
                    Log.d(TAG, "checkForAppUpdateAvailability:" + appUpdateInfo.installStatus());
                }
            }
        });
    }

    void performNextStep() {
        // The order sets precedence: a game in progress that still has its player first, then a
        // loaded game, then a stored deep link code, then an update code, and otherwise the mini
        // login screen.
        if (prefs.getBoolean("GAME_IN_PROGRESS", false)) {
            // Resumes first so that the getCurrentPlayer check below reflects the resumed game.
            mGameManager.resumeGame();
        }
        // A game in progress with no current player falls through to the GAME_LOADED check instead
        // of opening the main menu.
        if (prefs.getBoolean("GAME_IN_PROGRESS", false) && mGameManager.getCurrentPlayer() != null) {
            startActivity(new Intent(AccessActivity.this, MainMenuActivity.class));
        } else if (prefs.getBoolean("GAME_LOADED", false)) {
            if (mGameManager.getCurrentGame() == null ||
                    mGameManager.getCurrentTheme() == null) {
                // The preloaded game is set up only when the game or its theme is missing; if the
                // game is still null afterwards, JoinActivity is opened.
                mGameManager.setupPreloadedGame();
            }
            Game game = mGameManager.getCurrentGame();
            if (game != null ? game.getUserAuthRequired() : false)
                startActivity(new Intent(AccessActivity.this, LoginActivity.class));
            else
                startActivity(new Intent(AccessActivity.this, JoinActivity.class));
        } else if (prefs.getString("DEEPLINK_CODE", "").length() > 0 && !TextUtils.isEmpty(prefs.getString("DEEPLINK_CODE", ""))) {
            // If the deeplink code is found in the shared preferences, auto join that game
            gameCodeEditText.setText(prefs.getString("DEEPLINK_CODE", ""));
            // Clear branch token for later
            editor.putString("DEEPLINK_CODE", "");
            // The stored code is cleared and committed before submitting, so it is used once and a
            // later creation does not rejoin it.
            editor.commit();
            // Goes through btnNextClicked, which shows the progress dialog and starts the
            // background load.
            btnNext.performClick();
        } else if (prefs.getString("UPDATE_CODE", "").length() > 0 && !TextUtils.isEmpty(prefs.getString("UPDATE_CODE" , ""))) {
            // An update code was stored, so join that game.
            gameCodeEditText.setText(prefs.getString("UPDATE_CODE" , ""));
            // Clear the update code for later
            editor.putString("UPDATE_CODE", "");
            editor.commit();
            // Same consume-once order as the deep link branch: clear and commit, then submit.
            btnNext.performClick();
        } else {
            // Launch login activity
            startActivity(new Intent(AccessActivity.this, LoginMiniActivity.class));
        }
    }

    /**
     * The scanned code comes back in onActivityResult under SCAN_CODE.
     */
    public void startScannerClicked(View v) {
        startActivityForResult(new Intent(AccessActivity.this, ScannerActivity.class), SCAN_CODE);
    }

    /**
     * The dialog is not cancelable, so the user cannot act until the load ends with a launch or an
     * error alert.
     */
    public void btnNextClicked(View v) {
        pd = new ProgressDialog(AccessActivity.this);
        // Looks up the text by resource id, with the key name passed alongside, as every localized
        // string here does.
        pd.setMessage(StringTranslator.getInstance(this).localizedStringForKey(R.string.loading_game_info, "loading_game_info", (Object[]) null));
        pd.setCancelable(false);
        pd.show();
        // Returns at once; the network work runs on the thread pool.
        loadThemeAndLaunchIfSuccessful();
        hideSoftKeyboard();
    }

    private void hideSoftKeyboard() {
        // With no focused view there is no window token, so nothing is hidden.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Call the api to load the theme from the code and if successful start the login or join
     * activity with the entered game code.
     */
    void loadThemeAndLaunchIfSuccessful() {
        // Runs off the UI thread; every UI change inside goes through runOnUiThread in
        // clearLoadingState, showBlockingErrorAlert or displaySpecificQRErrorOrStandardError.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Background priority keeps this network work from competing with UI rendering.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                ThreadManager.setThreadId("loadThemeAndLaunchIfSuccessful()");
                try {
                    String code = gameCodeEditText.getText().toString();
                    // All three variables start from the same text; gameCodeFull stays unchanged
                    // and is what the next screen receives.
                    String gameCodeFull =  gameCodeEditText.getText().toString();
// Codes of the form pin@code carry a rejoin pin before the game code
                    String gameCode = gameCodeEditText.getText().toString();
                    // Example "1234@ABC/7" splits into ["1234", "ABC/7"]: REJOIN_PIN becomes
                    // "1234" and gameCode "ABC/7". For "a@b@c" only "b" is used; "abc@" splits to
                    // ["abc"] (trailing empties are dropped), so gameCode stays "abc@".
                    if (code.contains("@")) {
                        String[] enteredString = code.split("@");
                        if (enteredString.length > 1) {
                            try {
                                gameCode = enteredString[1];
                                // Save the rejoin pin
                                editor.putString("REJOIN_PIN", enteredString[0]);
                                editor.commit();
                            } catch (NumberFormatException ignored) {
                            }
                        }
                    }
                    // Example "ABC/7" gives ["ABC", "7"], so "7" is stored as TRIBE_ID; "ABC"
                    // gives ["ABC"] and no tribe id.
                    String[] codeAndTribe = extractCodeAndTribeIdFromString(gameCode);
                    // Reset on each attempt so onSaveInstanceState only keeps the tribe id of the
                    // current code.
                    tribeId = null;
                    if (codeAndTribe.length > 1) {
                        try {
                            tribeId = codeAndTribe[1];
                            editor.putString("TRIBE_ID", tribeId);
                            editor.commit();
                        } catch (NumberFormatException ignored) {
                        }
                    }
                    // The resource stays busy until clearLoadingState sets it idle again after a
                    // successful launch, or an error alert is shown.
                    mIdlingResource.setIdleState(false);
                    // A null pointer while loading the theme means the game was not found
                    try {
                        // The theme is requested with the game code alone; a NullPointerException
                        // from it is rethrown as GameNotFoundException so it gets the not-found
                        // alert.
                        mGameManager.getTheme(restService, codeAndTribe[0]);
                    } catch (NullPointerException ne) {
                        throw new GameNotFoundException();
                    }
                    // Theme loaded, so download the game information and open the next screen

                    Game game;
                    if (codeAndTribe.length > 1) {
                        // The tribe id is sent only when the code contained a '/'; extra parts
                        // after the second are ignored.
                        game = DownloadManager.downloadGameInformation(AccessActivity.this, restService, codeAndTribe[0], codeAndTribe[1]);
                    } else {
                        game = DownloadManager.downloadGameInformation(AccessActivity.this, restService, codeAndTribe[0], null);
                    }

                    // Login is required first when the downloaded game asks for user
                    // authentication, otherwise the join screen opens directly.
                    if (game.getUserAuthRequired()) {
                        Intent intent = new Intent(AccessActivity.this, LoginActivity.class);
                        // The full entered text, including any pin and tribe suffix, is passed on
                        // as the GAME_CODE extra.
                        intent.putExtra("GAME_CODE", gameCodeFull);
                        AccessActivity.this.startActivity(intent);
                    } else {
                        Intent intent = new Intent(AccessActivity.this, JoinActivity.class);
                        intent.putExtra("GAME_CODE", gameCodeFull);
                        AccessActivity.this.startActivity(intent);
                    }
                    // Runs only after the next screen was started; an exception skips it, and the
                    // error alert closes the dialog instead.
                    clearLoadingState();
                } catch (GameNotFoundException e) {
                    // The message shown depends on fromScan.
                    displaySpecificQRErrorOrStandardError();
                } catch (HttpClientErrorException e) {
                    FirebaseUtils.crashLogMessage("Unable to retrieve theme, RestClientException");
                    Log.e(TAG, "Loading theme failed: " + e.getStatusCode());
                    // Maps the Spring HttpStatus: 401 shows a not-active message, 500 a
                    // service-unavailable message, 404 an invalid-game message, and any other
                    // status a generic joining error.
                    switch(e.getStatusCode()){
                        case UNAUTHORIZED:
                            showBlockingErrorAlert(AccessActivity.this,
                                    StringTranslator.getInstance(AccessActivity.this).localizedStringForKey(R.string.error_game_invalid_title, "error_game_invalid_title", (Object[]) null),
                                    StringTranslator.getInstance(AccessActivity.this).localizedStringForKey(R.string.error_game_not_active_subtitle, "error_game_not_active_subtitle", (Object[]) null),
                                    new Integer[]{Extras.CHECK_ACTIVITY_START, Extras.CONTACT_ORGANISER_TO_CONFIRM},
                                    false
                            );
                            break;
                        case INTERNAL_SERVER_ERROR:
                            showBlockingErrorAlert(AccessActivity.this,
                                    StringTranslator.getInstance(AccessActivity.this).localizedStringForKey(R.string.error_service_unavailable_title, "error_service_unavailable_title", (Object[]) null),
                                    StringTranslator.getInstance(AccessActivity.this).localizedStringForKey(R.string.error_service_unavailable_subtitle, "error_service_unavailable_subtitle", (Object[]) null),
                                    new Integer[]{Extras.TRY_AGAIN_LATER, Extras.CONTACT_ORGANISER_FOR_SUPPORT},
                                    false
                            );
                            break;
                        case NOT_FOUND:
                            showBlockingErrorAlert(AccessActivity.this,
                                    StringTranslator.getInstance(AccessActivity.this).localizedStringForKey(R.string.error_game_invalid_title, "error_game_invalid_title", (Object[]) null),
                                    StringTranslator.getInstance(AccessActivity.this).localizedStringForKey(R.string.error_game_invalid_subtitle, "error_game_invalid_subtitle", (Object[]) null),
                                    new Integer[]{Extras.CONTACT_ORGANISER_FOR_SUPPORT},
                                    false
                            );
                            break;
                        default:
                            showBlockingErrorAlert(AccessActivity.this,
                                    StringTranslator.getInstance(AccessActivity.this).localizedStringForKey(R.string.error_joining_game, "error_joining_game", (Object[]) null),
                                    StringTranslator.getInstance(AccessActivity.this).localizedStringForKey(R.string.error_loading_game, "error_loading_game", (Object[]) null),
                                    new Integer[]{Extras.TRY_AGAIN, Extras.CONTACT_ORGANISER_FOR_SUPPORT},
                                    false
                            );
                            break;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Generic exception in loadThemeAndLaunchIfSuccessful()" + e.getMessage(), e);
                    FirebaseUtils.crashLogMessage("Unable to retrieve theme, unknown exception");
                    // The message is lowercased and searched for "i/o error", "ssl" or "unable to
                    // resolve host"; any match shows the same poor-internet alert, and a null
                    // message falls through to the generic alert.
                    String message = e.getMessage() != null ? e.getMessage().toLowerCase() : "";
                    if (message.contains("I/O error".toLowerCase())) {
                        showBlockingErrorAlert(AccessActivity.this,
                                StringTranslator.getInstance(AccessActivity.this).localizedStringForKey(R.string.error_poor_internet_title, "error_poor_internet_title", (Object[]) null),
                                StringTranslator.getInstance(AccessActivity.this).localizedStringForKey(R.string.error_poor_internet_subtitle, "error_poor_internet_subtitle", (Object[]) null),
                                new Integer[]{Extras.CHECK_INTERNET_CONNECTION, Extras.TRY_MOVING_OR_OTHER_NETWORK, Extras.CONTACT_ORGANISER_FOR_SUPPORT},
                                false
                        );
                    } else if (message.contains("SSL".toLowerCase())) {
                        showBlockingErrorAlert(AccessActivity.this,
                                StringTranslator.getInstance(AccessActivity.this).localizedStringForKey(R.string.error_poor_internet_title, "error_poor_internet_title", (Object[]) null),
                                StringTranslator.getInstance(AccessActivity.this).localizedStringForKey(R.string.error_poor_internet_subtitle, "error_poor_internet_subtitle", (Object[]) null),
                                new Integer[]{Extras.CHECK_INTERNET_CONNECTION, Extras.TRY_MOVING_OR_OTHER_NETWORK, Extras.CONTACT_ORGANISER_FOR_SUPPORT},
                                false
                        );
                    } else if (message.contains("Unable to resolve host".toLowerCase())) {
                        showBlockingErrorAlert(AccessActivity.this,
                                StringTranslator.getInstance(AccessActivity.this).localizedStringForKey(R.string.error_poor_internet_title, "error_poor_internet_title", (Object[]) null),
                                StringTranslator.getInstance(AccessActivity.this).localizedStringForKey(R.string.error_poor_internet_subtitle, "error_poor_internet_subtitle", (Object[]) null),
                                new Integer[]{Extras.CHECK_INTERNET_CONNECTION, Extras.TRY_MOVING_OR_OTHER_NETWORK, Extras.CONTACT_ORGANISER_FOR_SUPPORT},
                                false
                        );
                    } else {
                        showBlockingErrorAlert(AccessActivity.this,
                                StringTranslator.getInstance(AccessActivity.this).localizedStringForKey(R.string.error_joining_game, "error_joining_game", (Object[]) null),
                                StringTranslator.getInstance(AccessActivity.this).localizedStringForKey(R.string.error_loading_game, "error_loading_game", (Object[]) null),
                                new Integer[]{Extras.TRY_AGAIN, Extras.CONTACT_ORGANISER_FOR_SUPPORT},
                                false
                        );
                    }
                    // Only this catch-all path quits the game; the not-found and HTTP error paths
                    // leave the game manager as it is.
                    mGameManager.quitGame();
                }
            }
        };
        // Uses the shared pool that onDestroy closes through ThreadManager.closeOffThreadPool.
        ThreadManager.getThreadPoolInstance().execute(task);
    }

    /**
     * Safe to call from the worker thread since all work is posted to the UI thread; there it
     * shows the alert, dismisses pd and marks the idling resource idle.
     */
    void showBlockingErrorAlert(final Context context, final String alertTitleTxt, final String alertSubtitleTxt, final Integer[] errorList, final boolean isEndGame) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtils.populateAndShowBlockingAlert(context, alertTitleTxt, alertSubtitleTxt, errorList, AccessActivity.this, null, isEndGame);
                pd.dismiss();
                mIdlingResource.setIdleState(true);
            }
        });
    }

    @Override
    public void alertActionListener(String code) {
        // Alert actions are only logged; the screen stays as it is after an alert.
        Log.i(TAG, "alertActionListener method enacted");
    }

    @Override
    public void alertCallContactSupport() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tears down the overlay, the realtime session and the shared pool that loads run on.
        CommonUtils.dismissOverlay();
        RealtimeSessionManager.getInstance(this).stop();
        ThreadManager.closeOffThreadPool();
    }

    /**
     * Posted to the UI thread so fromScan is read and reset on the same thread that sets it in
     * onActivityResult.
     */
    void displaySpecificQRErrorOrStandardError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (fromScan) {
                    showBlockingErrorAlert(AccessActivity.this,
                            StringTranslator.getInstance(AccessActivity.this).localizedStringForKey(R.string.error_game_not_found_title, "error_game_not_found_title", (Object[]) null),
                            StringTranslator.getInstance(AccessActivity.this).localizedStringForKey(R.string.error_scanning_qr_code, "error_scanning_qr_code", (Object[]) null),
                            new Integer[]{Extras.TRY_ENTERING_CODE_MANUALLY, Extras.CHECK_GAME_CODE_IS_VALID, Extras.CONTACT_ORGANISER_TO_CONFIRM},
                            false
                    );
                    // Reset so that a later manual entry that fails gets the standard not-found
                    // message.
                    fromScan = false;
                } else {
                    showBlockingErrorAlert(AccessActivity.this,
                            StringTranslator.getInstance(AccessActivity.this).localizedStringForKey(R.string.error_game_not_found_title, "error_game_not_found_title", (Object[]) null),
                            StringTranslator.getInstance(AccessActivity.this).localizedStringForKey(R.string.error_game_not_found_subtitle, "error_game_not_found_subtitle", (Object[]) null),
                            new Integer[]{Extras.TRY_AGAIN, Extras.CHECK_GAME_CODE_IS_VALID, Extras.CONTACT_ORGANISER_TO_CONFIRM},
                            false
                    );
                }
            }
        });
    }

    /**
     * Dismissal is posted to the UI thread, but the idling resource is set idle right away on the
     * calling thread, possibly before the dialog closes.
     */
    void clearLoadingState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // dismiss can throw IllegalArgumentException when the dialog's window is no
                    // longer attached; that is reported to crash logging instead of crashing.
                    if (pd.isShowing())
                        pd.dismiss();
                } catch (IllegalArgumentException e) {
                    FirebaseUtils.crashLogException(e);
                }
            }
        });
        mIdlingResource.setIdleState(true);
    }

    /**
     * Splits on '/': "ABC/7" gives ["ABC", "7"], "ABC" gives ["ABC"], and "/7" gives ["", "7"],
     * which makes the game code empty.
     */
    private String[] extractCodeAndTribeIdFromString(String entered) {
        String[] codeAndTribe = entered.split("/");
        return codeAndTribe;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCAN_CODE:
                if (resultCode == RESULT_OK) {
                    // Reads the "result" extra from ScannerActivity, fills the field and submits
                    // as if Next had been tapped.
                    String codeEntered = data.getStringExtra("result");
                    gameCodeEditText.setText(codeEntered);
                    // Set before performClick, because a failed load reads it to choose the
                    // QR-specific message.
                    fromScan = true;
                    btnNext.performClick();
                } else {
                    fromScan = false;
                }

                break;
            case APP_UPDATE_REQUEST_CODE:
                // A cancelled or failed update is only logged; the app keeps running on the
                // current version.
                if (resultCode != RESULT_OK) {
                    Log.e(TAG, "Update flow failed! Result code: " + resultCode);
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only when present; onCreate reads it back with a null default.
        if (tribeId != null) {
            outState.putString("tribeId", tribeId);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart so the listener is inactive while the activity is
        // stopped.
        appUpdateManager.unregisterListener(installStateUpdatedListener);
    }

    public void clickInfoLink(View view) {
        String constantToFind = "title_event_information";
        // The link target comes from a localized string, so each language can point to its own
        // page, which is opened through ACTION_VIEW.
        String url = StringTranslator.getInstance(this).localizedStringForKey(R.string.title_event_information, constantToFind, (Object[]) null);
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(i);
    }

    public void showError(String error) {
        // Plain one-button dialog; the OK button has no listener, so it only dismisses.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(error);
        alertDialog.setPositiveButton(StringTranslator.getInstance(this).localizedStringForKey(R.string.button_ok, "button_ok", (Object[]) null), null);
        alertDialog.show();
    }

    /**
     * Shown when a flexible update has finished downloading; the restart button is localized while
     * the message text is fixed.
     */
    public void promptRestartDialog(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage("An update has just been downloaded.");
        alertDialog.setPositiveButton(StringTranslator.getInstance(this).localizedStringForKey(R.string.button_restart, "button_restart", (Object[]) null),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Triggers the completion of the update of the app for the flexible flow.
                appUpdateManager.completeUpdate();
            }
        });
        alertDialog.show();
    }
}
