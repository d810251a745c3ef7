/*
 * Lets a user type an identifier, checks it against a fixed game code on a pool thread, and opens
 * JoinActivity when the server accepts it; otherwise it shows a blocking error alert chosen by the
 * kind of failure. onCreate inflates the view binding, builds the REST service and gets the
 * GameManager singleton. If preferences say a game is already loaded, onCreate also makes sure
 * that game is set up, and a TextWatcher enables Next only while the field has text.
 * btnNextClicked shows a ProgressDialog and calls login, whose background task either launches
 * JoinActivity at once or first downloads theme and game data. Every exception caught there ends
 * in showBlockingErrorAlert, which switches to the UI thread and dismisses that dialog.
 */
package uk.co.ixbeza.mini.app.ui.join

import android.Manifest
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.core.app.ActivityCompat

import java.util.ArrayList
import java.util.Locale

import org.springframework.http.HttpStatus
import org.springframework.web.client.HttpClientErrorException

import uk.co.ixbeza.app.R
import uk.co.ixbeza.app.data.network.GameNotFoundException
import uk.co.ixbeza.app.data.network.RESTClient
import uk.co.ixbeza.app.data.network.RESTService
import uk.co.ixbeza.app.databinding.ActivityLoginMiniBinding
import uk.co.ixbeza.app.managers.DownloadManager
import uk.co.ixbeza.app.managers.GameManager
import uk.co.ixbeza.app.ui.join.AbstractActivity
import uk.co.ixbeza.app.ui.join.JoinActivity
import uk.co.ixbeza.app.utils.CommonUtils
import uk.co.ixbeza.app.utils.FirebaseUtils
import uk.co.ixbeza.app.utils.StringTranslator
import uk.co.ixbeza.app.utils.ThreadManager
import uk.co.ixbeza.app.utils.constants.Extras

/**
 * Implements CommonUtils.AlertActionListener, and showBlockingErrorAlert passes this activity to
 * CommonUtils.populateAndShowBlockingAlert; both callbacks here only log or do nothing.
 */
class LoginMiniActivity : AbstractActivity(), CommonUtils.AlertActionListener {

    /**
     * Tag used by every Log call in this class.
     */
    private val TAG = "AccessActivity"

    /**
     * Assigned in onCreate, and every view access goes through it, so nothing may read it before
     * then.
     */
    private lateinit var binding: ActivityLoginMiniBinding

    lateinit var mGameManager: GameManager
    lateinit var restService: RESTService
    /**
     * Created on each Next click, not in onCreate, so anything that dismisses it must run after
     * btnNextClicked; onDestroy checks isInitialized for that reason.
     */
    lateinit var pd: ProgressDialog
    /**
     * Read from the text field on the UI thread in login, then used by the background task, so the
     * task never touches the view itself.
     */
    lateinit var tempAuthIdentifier: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityLoginMiniBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // One service instance is built here and shared by every request login makes.
        restService = RESTClient.getClient().create(RESTService::class.java)
        mGameManager = GameManager.getInstance(this)
        val preferences = getSharedPreferences("WG_PREFS", MODE_PRIVATE)
        // A missing preference reads as false, meaning no preloaded game.
        val startNewActivity = preferences.getBoolean("GAME_LOADED", false)
        if (startNewActivity) {
            // Either piece missing triggers setupPreloadedGame, so that the next line has a
            // current game to read.
            if (mGameManager.currentGame == null || mGameManager.currentTheme == null) {
                mGameManager.setupPreloadedGame()
            }

            // Writes onto this activity's own launching intent, not a new one.
            intent.putExtra("GAME_CODE", mGameManager.currentGame.code)
        }

        binding.gameCodeEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Reads the field rather than s; deleting the last character gives an empty string
                // and disables Next again.
                binding.btnNext.isEnabled = binding.gameCodeEditText.text.toString().isNotEmpty()
            }
        })

        binding.supportTv.setOnClickListener {
            // Tapping the support text goes through the permission check before any dialer is
            // opened.
            callSupport()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // pd exists only after a Next click, so without this check closing the screen untouched
        // would throw on an uninitialized lateinit.
        if (this::pd.isInitialized) {
            pd.dismiss()
        }
    }

    fun btnNextClicked(view: View) {

        // The dialog must exist and be showing before login queues its task, because the task's
        // launch and error paths dismiss pd.
        pd = ProgressDialog(this)
        pd.setMessage(StringTranslator.getInstance(this).localizedStringForKey(R.string.loading_game_info, "loading_game_info", null))
        // Not cancelable, so the user cannot close it while the request is running.
        pd.setCancelable(false)
        if (!pd.isShowing) {
            pd.show()
        }

        login()
        // Runs right after login returns, which happens as soon as the work is queued, not when it
        // finishes.
        hideSoftKeyboard()
    }

    private fun callSupport() {

        try {
            // SDK_INT above 22 means API 23 or later, where CALL_PHONE is granted at runtime;
            // older versions go straight to the dialer.
            if (Build.VERSION.SDK_INT > 22) {
                //asking permission to phone call
                if (ActivityCompat.checkSelfPermission(
                        this,
                        Manifest.permission.CALL_PHONE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // Request code 101 must match the branch in onRequestPermissionsResult, or the
                    // dialer is never opened after the prompt.
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.CALL_PHONE),
                        101
                    )
                    // The dial screen is opened later from onRequestPermissionsResult, once the
                    // user has answered the prompt.
                    return
                }
                // ACTION_DIAL only fills in the number; the user still has to place the call.
                val callIntent = Intent(Intent.ACTION_DIAL)

                callIntent.data = Uri.parse("tel:000-000-0000")
                startActivity(callIntent)
            } else {
                val callIntent = Intent(Intent.ACTION_DIAL)

                callIntent.data = Uri.parse("tel:000-000-0000")
                startActivity(callIntent)
            }
        } catch (e: Exception) {
            // Any failure, for example no app able to handle the dial intent, is printed and
            // swallowed, so the screen stays as it was.
            e.printStackTrace()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // An empty grantResults means the request was interrupted. The dial screen needs no
            // permission, so it is opened whether the user granted or denied.
            101 -> if (grantResults.size != 0) {
                try {
                    val callIntent = Intent(Intent.ACTION_DIAL)

                    callIntent.data = Uri.parse("tel:000-000-0000")
                    startActivity(callIntent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    }

    /**
     * Does nothing when no view has focus, since the window token comes from the focused view.
     */
    private fun hideSoftKeyboard() {
        val view = currentFocus
        if ((view != null)) {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(
                view.getWindowToken(),
                0
            )
        }
    }

    override fun alertActionListener(alertAction: String?) {
        // Only logs; no alert action changes this screen.
        Log.i(TAG, "alertActionListener method enacted")
    }

    override fun alertCallContactSupport() {
        //implement if on this page
    }

    /**
     * Starts the join flow: reads the typed identifier, then does all network work on a pool
     * thread and reports the result by launching JoinActivity or showing an alert.
     */
    private fun login() {

        // Get the text from the editview
        tempAuthIdentifier = binding.gameCodeEditText.text.toString()

        // Creating a null safe game code string to work with
        var gameCode = mGameManager.currentGame?.code

        // The mini app always joins its fixed game
        gameCode = "164779366911"

        // A null, empty or whitespace code returns before any work is queued.
        if (gameCode.isNullOrBlank()) return

        // Everything below runs off the UI thread, so UI changes go through runOnUiThread, as
        // showBlockingErrorAlert does.
        ThreadManager.getThreadPoolInstance().execute {

            // Background priority keeps the network work from competing with the UI thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
            ThreadManager.setThreadId("loadThemeAndLaunchIfSuccessful()")

            try {

                run {
                    // Sends the game code and the typed identifier; a null reply and an
                    // unauthenticated reply are both thrown as HttpClientErrorException and end in
                    // the status-code handling below.
                    val authResponse = mGameManager.requestAuthentication(restService, gameCode, tempAuthIdentifier)

                    if (authResponse == null) {
                        throw HttpClientErrorException(null)
                    } else if (!authResponse.authenticated) {
                        throw HttpClientErrorException(null)
                    }

                    // A game already held by the manager skips the theme and data download
                    // entirely.
                    if (mGameManager.currentGame != null) {
                        // Theme already processed, simply open join activity

                        val startNewActivity = Intent(this, JoinActivity::class.java)
                        startNewActivity.putExtra("GAME_CODE", gameCode)
                        startNewActivity.putExtra("PRE_AUTH_DATA", authResponse)
                        startActivity(startNewActivity)
                        // Finishing removes the login screen from the back stack; pd is not
                        // dismissed here, so onDestroy dismisses it.
                        finish()
                    } else {
                        // Download theme and pie data

                        if (authResponse.gameCode == null) {
                            throw HttpClientErrorException(null)
                        }

                        // All three start equal: fullGameCode is split on "@", rawGameCode goes to
                        // JoinActivity unchanged, and subGameCode is narrowed step by step.
                        val fullGameCode = authResponse.gameCode
                        val rawGameCode = authResponse.gameCode
                        var subGameCode = authResponse.gameCode
                        val prefs = getSharedPreferences("WG_PREFS", MODE_PRIVATE)
                        val editor = prefs.edit()

                        // For example "1234@ABC/7" splits into ["1234", "ABC/7"], so "1234" is
                        // saved as REJOIN_PIN and subGameCode becomes "ABC/7"; a code without "@"
                        // is left whole.
                        if (fullGameCode != null && fullGameCode.contains("@")) {
                            val qrArray = fullGameCode.split("@").toTypedArray()
                            if (qrArray.size > 1) {
                                try {
                                    subGameCode = qrArray[1]
                                    editor.putString("REJOIN_PIN", qrArray[0])
                                    editor.apply()
                                } catch (nfe: NumberFormatException) {
                                    //
                                }
                            }
                        }

                        // "ABC/7" gives ["ABC", "7"] and tribeId "7", while "ABC" gives ["ABC"]
                        // and tribeId stays null; the first element is always the game code used
                        // below.
                        val subGameArray = subGameCode!!.split("/").toTypedArray()
                        var tribeId: String? = null

                        if (subGameArray.size > 1) {
                            try {
                                tribeId = subGameArray[1]
                                editor.putString("TRIBE_ID", tribeId)
                                editor.apply()
                            } catch (nfe: NumberFormatException) {
                                //
                            }
                        }
                        try {
                            // A NullPointerException while fetching the theme is reported as game
                            // not found, not as a generic error.
                            mGameManager.getTheme(restService, subGameArray[0])
                        } catch (npe: NullPointerException) {
                            throw GameNotFoundException()
                        }

                        // Create game and pie data from online information
                        val currentTempGame = if (subGameArray.size > 1) DownloadManager.downloadGameInformation(this, restService, subGameArray[0], subGameArray[1]) else DownloadManager.downloadGameInformation(this, restService, subGameArray[0], null)

                        // Ensure tribes is present for tribe game
                        val tribeList = ArrayList(currentTempGame.tribes)
                        // A game that has tribes needs a tribe id in the code; "ABC" for such a
                        // game ends here with game not found.
                        if (tribeId == null && tribeList.size > 0) {
                            throw GameNotFoundException()
                        }

                        // Check if user role has been entered correctly
                        val userAuthRequired = currentTempGame.userAuthRequired
                        // True only when the game demands user authentication and the server reply
                        // was not authenticated.
                        val authFailure = userAuthRequired && !authResponse.authenticated

                        // Dismissed before launching so the dialog is gone before this screen
                        // finishes.
                        if (pd.isShowing) {
                            pd.dismiss()
                        }

                        if (!authFailure) {
                            val startNewActivity = Intent(this, JoinActivity::class.java)
                            // Unlike the cached-game branch, this passes the server's unsplit
                            // code, including any PIN and tribe parts.
                            startNewActivity.putExtra("GAME_CODE", rawGameCode)
                            startNewActivity.putExtra("PRE_AUTH_DATA", authResponse)
                            startActivity(startNewActivity)
                            finish()
                        }
                    }
                }
            } catch (gfe: GameNotFoundException) {
                // Catch order matters: the two specific types must come before Exception, which
                // would otherwise take them.
                displaySpecificQRErrorOrStandardError()
            } catch (rce: HttpClientErrorException) {
                FirebaseUtils.crashLogMessage("Unable to retrieve theme, RestClientException")
                // The status code decides which alert is shown below.
                Log.e(TAG, "Loading theme failed: " + rce.statusCode)
                // Handle specific exceptions here

                when (rce.statusCode) {
                    // 404: the game code is not valid.
                    HttpStatus.NOT_FOUND ->
                        showBlockingErrorAlert(
                            this,
                            StringTranslator.getInstance(this).localizedStringForKey(R.string.error_game_invalid_title, "error_game_invalid_title", null),
                            StringTranslator.getInstance(this).localizedStringForKey(R.string.error_game_invalid_subtitle, "error_game_invalid_subtitle", null),
                            arrayOf<Int>(Extras.CONTACT_ORGANISER_FOR_SUPPORT), false
                        )
                    // 401: shown as a game that is not active.
                    HttpStatus.UNAUTHORIZED ->
                        showBlockingErrorAlert(
                            this,
                            StringTranslator.getInstance(this).localizedStringForKey(R.string.error_game_invalid_title, "error_game_invalid_title", null),
                            StringTranslator.getInstance(this).localizedStringForKey(R.string.error_game_not_active_subtitle, "error_game_not_active_subtitle", null),
                            arrayOf<Int>(Extras.CHECK_ACTIVITY_START, Extras.CONTACT_ORGANISER_TO_CONFIRM), false
                        )
                    // 500: the service is unavailable.
                    HttpStatus.INTERNAL_SERVER_ERROR ->
                        showBlockingErrorAlert(
                            this,
                            StringTranslator.getInstance(this).localizedStringForKey(R.string.error_service_unavailable_title, "error_service_unavailable_title", null),
                            StringTranslator.getInstance(this).localizedStringForKey(R.string.error_service_unavailable_subtitle, "error_service_unavailable_subtitle", null),
                            arrayOf<Int>(Extras.TRY_AGAIN_LATER, Extras.CONTACT_ORGANISER_FOR_SUPPORT), false
                        )
                    else ->
                        // Unhandled error
                        showBlockingErrorAlert(
                            this,
                            StringTranslator.getInstance(this).localizedStringForKey(R.string.error_joining_game, "error_joining_game", null),
                            StringTranslator.getInstance(this).localizedStringForKey(R.string.error_loading_game, "error_loading_game", null),
                            arrayOf<Int>(Extras.TRY_AGAIN, Extras.CONTACT_ORGANISER_FOR_SUPPORT), false
                        )
                }
            } catch (e: Exception) {
                // Every other failure is logged in full, then sorted by words in its message.
                Log.e(TAG, "Generic exception in loadThemeAndLaunchIfSuccessful()" + e.message, e)
                FirebaseUtils.crashLogMessage("Unable to retrieve theme, unknown exception")
                // If the message points to an I/O error
                if (e.message != null && (e.message!!.lowercase(Locale.getDefault())).contains(("I/O error").lowercase(Locale.getDefault())) ) {
                    showBlockingErrorAlert(
                        this,
                        StringTranslator.getInstance(this).localizedStringForKey(R.string.error_poor_internet_title, "error_poor_internet_title", null),
                        StringTranslator.getInstance(this).localizedStringForKey(R.string.error_poor_internet_subtitle, "error_poor_internet_subtitle", null),
                        arrayOf<Int>(Extras.CHECK_INTERNET_CONNECTION, Extras.TRY_MOVING_OR_OTHER_NETWORK,  Extras.CONTACT_ORGANISER_FOR_SUPPORT), false
                    )
                } else if (e.message != null && e.message!!.lowercase(Locale.getDefault()).contains(("SSL").lowercase(Locale.getDefault()))) { // Handle SSL handshake error
                    // SSL failures get the same poor-internet alert as I/O errors.
                    showBlockingErrorAlert(
                        this,
                        StringTranslator.getInstance(this).localizedStringForKey(R.string.error_poor_internet_title, "error_poor_internet_title", null),
                        StringTranslator.getInstance(this).localizedStringForKey(R.string.error_poor_internet_subtitle, "error_poor_internet_subtitle", null),
                        arrayOf<Int>(Extras.CHECK_INTERNET_CONNECTION, Extras.TRY_MOVING_OR_OTHER_NETWORK,  Extras.CONTACT_ORGANISER_FOR_SUPPORT), false
                    )
                } else if (e.message != null && e.message!!.lowercase(Locale.getDefault()).contains(("Unable to resolve host").lowercase(Locale.getDefault()))) {
                    // A DNS lookup failure also maps to the poor-internet alert.
                    showBlockingErrorAlert(
                        this,
                        StringTranslator.getInstance(this).localizedStringForKey(R.string.error_poor_internet_title, "error_poor_internet_title", null),
                        StringTranslator.getInstance(this).localizedStringForKey(R.string.error_poor_internet_subtitle, "error_poor_internet_subtitle", null),
                        arrayOf<Int>(Extras.CHECK_INTERNET_CONNECTION, Extras.TRY_MOVING_OR_OTHER_NETWORK,  Extras.CONTACT_ORGANISER_FOR_SUPPORT), false
                    )
                } else {
                    // Any other message, or a null one, is shown as an unsuccessful login.
                    showBlockingErrorAlert(
                        this,
                        StringTranslator.getInstance(this).localizedStringForKey(R.string.error_user_unsuccessful_title, "error_user_unsuccessful_title", null),
                        StringTranslator.getInstance(this).localizedStringForKey(R.string.error_user_unsuccessful_subtitle, "error_user_unsuccessful_subtitle", null),
                        arrayOf<Int>(Extras.CHECK_LOGIN, Extras.CONTACT_ORGANISER_FOR_LOGIN), false
                    )
                }
            }
        }
    }

    /**
     * Called from the pool thread; the outer runOnUiThread runs the inner post in
     * showBlockingErrorAlert right away because it is already on the UI thread.
     */
    fun displaySpecificQRErrorOrStandardError() {

        runOnUiThread {

            showBlockingErrorAlert(this,
                StringTranslator.getInstance(this).localizedStringForKey(R.string.error_game_not_found_title, "error_game_not_found_title", null),
                StringTranslator.getInstance(this).localizedStringForKey(R.string.error_game_not_found_subtitle, "error_game_not_found_subtitle", null),
                arrayOf<Int>(Extras.TRY_AGAIN, Extras.CHECK_GAME_CODE_IS_VALID, Extras.CONTACT_ORGANISER_TO_CONFIRM), false
            )
        }
    }

    /**
     * Safe to call from any thread because it posts to the UI thread; it requires pd to be
     * initialized, which holds because it is only reached through login after btnNextClicked.
     */
    fun showBlockingErrorAlert(context: Context?, alertTitleTxt: String?, alertSubtitleTxt: String?, errorList: Array<Int>?, isEndGame: Boolean) {

        runOnUiThread {
            // This activity is passed as both context and the listener argument, and isEndGame is
            // false at every call in this class.
            CommonUtils.populateAndShowBlockingAlert(context, alertTitleTxt, alertSubtitleTxt, errorList, this, null, isEndGame)
            pd.dismiss()
        }
    }
}
