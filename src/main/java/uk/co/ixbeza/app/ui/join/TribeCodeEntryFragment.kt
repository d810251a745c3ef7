/*
 * Lets a player type a tribe code into a PIN field and, once the field is full, checks that code
 * against the current game. If the cached game rejects it, the game information is downloaded
 * again on a background thread and the code is checked once more. A match hands the code to the
 * host JoinActivity. Failures show a blocking alert chosen by HTTP status or by the text of the
 * exception. The progress dialog opened in submitCode is dismissed on each outcome path; in the
 * error paths this only happens while the fragment still has an activity.
 */
package uk.co.ixbeza.app.ui.join

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.os.Process
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import java.util.Locale

import org.springframework.http.HttpStatus
import org.springframework.web.client.HttpClientErrorException

import uk.co.ixbeza.app.R
import uk.co.ixbeza.app.data.db.models.Game
import uk.co.ixbeza.app.data.network.GameNotFoundException
import uk.co.ixbeza.app.data.network.RESTClient
import uk.co.ixbeza.app.data.network.RESTService
import uk.co.ixbeza.app.managers.DownloadManager
import uk.co.ixbeza.app.managers.GameManager
import uk.co.ixbeza.app.ui.custom.PinEntryEditText
import uk.co.ixbeza.app.utils.CommonUtils
import uk.co.ixbeza.app.utils.FirebaseUtils
import uk.co.ixbeza.app.utils.StringTranslator
import uk.co.ixbeza.app.utils.ThreadManager
import uk.co.ixbeza.app.utils.constants.Extras

/**
 * Implements AlertActionListener so the fragment itself can be passed as the listener of its
 * blocking alerts; both callbacks below only log or do nothing.
 */
class TribeCodeEntryFragment : Fragment(), CommonUtils.AlertActionListener {

    /**
     * Bound in onCreateView. Its maximum length decides when a code is submitted.
     */
    lateinit var txtPinEntry: PinEntryEditText
    lateinit var mGameManager: GameManager
    lateinit var restService: RESTService
    /**
     * Holds the latest text of the PIN field and is reassigned on every edit. It is lateinit, so
     * reading it before the first edit throws; submitCode is only reached from the text watcher
     * after it is set.
     */
    lateinit var code: String
    /**
     * Created only in the mismatch branch of submitCode. rejectCode, showBlockingErrorAlert and
     * the success path dismiss it, so they rely on that branch having run first.
     */
    lateinit var pd: ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // currentGame on this manager is read when the view is built and again on each submission.
        mGameManager = GameManager.getInstance(activity)

        // Created once per fragment instance and reused by every background download started from
        // this screen.
        restService = RESTClient.getClient().create(
            RESTService::class.java
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val rootView = inflater.inflate(R.layout.fragment_tribe_code_entry, container, false)
        txtPinEntry = rootView.findViewById<PinEntryEditText>(R.id.txt_pin_entry)
        txtPinEntry.addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            // Runs after every edit, deletions included. Submission fires only when the length
            // equals the maximum exactly. For example, with a maximum of 4, typing the fourth
            // character submits, and deleting back to 3 does nothing. Filling the field again
            // submits again.
            override fun afterTextChanged(s: Editable) {
                code = s.toString()
                if (code.length == txtPinEntry.getmMaxLength()){
                    submitCode()
                }
            }
        })

        val captainInfoView = rootView.findViewById<TextView>(R.id.captainInfo)
        captainInfoView.text = StringTranslator.getInstance(activity).localizedStringForKey(
            R.string.tribe_code_prompt_captain, "tribe_code_prompt_captain", null
        )

        val captainButton = rootView.findViewById<Button>(R.id.captainButton)
        captainButton.text = StringTranslator.getInstance(activity).localizedStringForKey(
            R.string.tribe_code_prompt_become_captain, "tribe_code_prompt_become_captain", null
        )
        // Asks for confirmation before calling didSelectCaptain on the host. The neutral button
        // has a null listener, so it only closes the dialog. The host is cast to JoinActivity at
        // click time, so a different host type throws here.
        captainButton.setOnClickListener {
            val thisActivity = activity as JoinActivity
            val dialogBuilder = AlertDialog.Builder(requireActivity())
            dialogBuilder.setTitle(StringTranslator.getInstance(activity).localizedStringForKey(
                    R.string.confirm_captain_title, "confirm_captain_title", null
            ))
            dialogBuilder.setMessage(StringTranslator.getInstance(activity).localizedStringForKey(
                    R.string.confirm_captain_message, "confirm_captain_message", null
            ))
            dialogBuilder.setPositiveButton(StringTranslator.getInstance(activity).localizedStringForKey(
                    R.string.confirm_captain_action_confirm, "confirm_captain_action_confirm", null
            )) { dialog, which ->
                        thisActivity.didSelectCaptain()
                    }
            dialogBuilder.setNeutralButton(StringTranslator.getInstance(
                    activity).localizedStringForKey(
                    R.string.confirm_captain_action_cancel, "confirm_captain_action_cancel", null
            ),
                    null)
            dialogBuilder.show()
        }
        val captainLayout = rootView.findViewById<LinearLayout>(R.id.captainView)
        // Read once when the view is created, so a later change to the game's captain setting is
        // not reflected until the view is rebuilt.
        if (mGameManager.currentGame.isCaptainsEnabled) {
            captainLayout.visibility = View.VISIBLE
        } else {
            captainLayout.visibility = View.GONE
        }
        return rootView
    }

    /**
     * Fast path: if the cached game accepts the code, the hand-off happens at once with no network
     * call. Otherwise a non-cancelable progress dialog stays up until the background task
     * finishes.
     */
    fun submitCode() {
        if (mGameManager.currentGame.isCorrectTribeId(code)) {
            (activity as JoinActivity).didSelectTribeIdentifier(code)
        } else {
            pd = ProgressDialog(activity)
            pd.setMessage(
                StringTranslator.getInstance(activity).localizedStringForKey(
                    R.string.loading_game_info, "loading_game_info", null
                )
            )
            pd.setCancelable(false)
            pd.show()
            // This local shadows the code field. The game's own code drives the download, while
            // the entered tribe code stays in the field, which the background task reads.
            val code: String = mGameManager.currentGame.code
            loadThemeAndLaunchIfSuccessful(code)
        }
    }

    /**
     * Only dismisses the dialog. No message is shown for a wrong code, and the PIN field stays
     * available for another attempt.
     */
    private fun rejectCode() {
        this.pd.dismiss()
    }

    private fun loadThemeAndLaunchIfSuccessful(gameCode: String) {
        // download game information in the background
        val runnable = Runnable {
            // Lowers priority because this runs on a pool thread, not the UI thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
            ThreadManager.setThreadId("loadThemeAndLaunchIfSuccessful()")
            var game: Game
            try {
                // A game code may have two parts separated by "/". For example, "abc/xyz" passes
                // "abc" and "xyz", while "abc" passes "abc" and null. Parts after the second are
                // ignored.
                val gameCodeArray = gameCode.split("/").toTypedArray()
                game = if (gameCodeArray.size > 1) {
                    DownloadManager.downloadGameInformation(
                        activity,
                        restService,
                        gameCodeArray[0],
                        gameCodeArray[1]
                    )
                } else {
                    DownloadManager.downloadGameInformation(
                        activity,
                        restService,
                        gameCodeArray[0],
                        null
                    )
                }
                // Checks the entered code against the freshly downloaded game rather than the
                // cached one. The safe cast skips the hand-off if the fragment has lost its
                // activity or the host is not a JoinActivity.
                if (game.isCorrectTribeId(code)) {
                    pd.dismiss()
                    (activity as? JoinActivity)?.didSelectTribeIdentifier(code)
                } else {
                    rejectCode()
                }
            } catch (e: GameNotFoundException) {
                // The specific catches must stay ahead of the catch for Exception, or that catch
                // would take these cases too.
                displaySpecificQRErrorOrStandardError()
            } catch (e: HttpClientErrorException) {
                FirebaseUtils.crashLogMessage("Unable to retrieve theme, RestClientException")
                Log.e("WG", "Loading theme failed: " + e.statusCode)
                FirebaseUtils.crashLogException(e)
                // A 404 is reported as an invalid game, a 401 as a game that is not active, and a
                // 500 as the service being unavailable. Every other status gets the generic
                // joining error, which is the same alert used for unrecognised exceptions below.
                when (e.statusCode) {
                    HttpStatus.NOT_FOUND -> {
                        showBlockingErrorAlert(activity,
                                StringTranslator.getInstance(activity).localizedStringForKey(
                                        R.string.error_game_invalid_title, "error_game_invalid_title", null),
                                StringTranslator.getInstance(activity).localizedStringForKey(
                                        R.string.error_game_invalid_subtitle, "error_game_invalid_subtitle", null),
                                arrayOf(Extras.CONTACT_ORGANISER_FOR_SUPPORT),
                                false)
                    }
                    HttpStatus.UNAUTHORIZED -> {
                        showBlockingErrorAlert(activity,
                                StringTranslator.getInstance(activity).localizedStringForKey(
                                        R.string.error_game_invalid_title, "error_game_invalid_title", null),
                                StringTranslator.getInstance(activity).localizedStringForKey(
                                        R.string.error_game_not_active_subtitle, "error_game_not_active_subtitle", null),
                                arrayOf(Extras.CHECK_ACTIVITY_START, Extras.CONTACT_ORGANISER_TO_CONFIRM),
                                false)
                    }
                    HttpStatus.INTERNAL_SERVER_ERROR -> {
                        showBlockingErrorAlert(activity,
                                StringTranslator.getInstance(activity).localizedStringForKey(
                                        R.string.error_service_unavailable_title, "error_service_unavailable_title", null),
                                StringTranslator.getInstance(activity).localizedStringForKey(
                                        R.string.error_service_unavailable_subtitle, "error_service_unavailable_subtitle", null),
                                arrayOf(Extras.TRY_AGAIN_LATER, Extras.CONTACT_ORGANISER_FOR_SUPPORT),
                                false)
                    }
                    else -> {
                        showBlockingErrorAlert(activity,
                                StringTranslator.getInstance(activity).localizedStringForKey(
                                        R.string.error_joining_game, "error_joining_game", null),
                                StringTranslator.getInstance(activity).localizedStringForKey(
                                        R.string.error_loading_game, "error_loading_game", null),
                                arrayOf(6, 4),
                                false)
                    }
                }
            } catch (e: Exception) {
                // The message is lowered to the default locale and matched by substring. "I/O
                // error", "SSL" and "Unable to resolve host" all lead to the same poor-internet
                // alert, and anything else gets the generic joining error. A null message becomes
                // empty, so it matches none of them and falls to the generic alert.
                Log.e("WG", "Generic exception in loadThemeAndLaunchIfSuccessful()" + e.message, e)
                FirebaseUtils.crashLogMessage("Unable to retrieve theme, unknown exception")
                FirebaseUtils.crashLogException(e)
                if (e.message.orEmpty().lowercase(Locale.getDefault()).contains("I/O error".lowercase(Locale.getDefault()))) {
                    showBlockingErrorAlert(
                        activity,
                        StringTranslator.getInstance(activity).localizedStringForKey(
                            R.string.error_poor_internet_title, "error_poor_internet_title", null
                        ),
                        StringTranslator.getInstance(activity).localizedStringForKey(
                            R.string.error_poor_internet_subtitle,
                            "error_poor_internet_subtitle",
                            null
                        ),
                        arrayOf(Extras.CHECK_INTERNET_CONNECTION, Extras.TRY_MOVING_OR_OTHER_NETWORK, Extras.CONTACT_ORGANISER_FOR_SUPPORT),
                        false
                    )
                } else if (e.message.orEmpty().lowercase(Locale.getDefault()).contains(
                        "SSL".lowercase(
                            Locale.getDefault()
                        )
                    )
                ) {
                    showBlockingErrorAlert(
                        activity,
                        StringTranslator.getInstance(activity).localizedStringForKey(
                            R.string.error_poor_internet_title, "error_poor_internet_title", null
                        ),
                        StringTranslator.getInstance(activity).localizedStringForKey(
                            R.string.error_poor_internet_subtitle,
                            "error_poor_internet_subtitle",
                            null
                        ),
                        arrayOf(
                            Extras.CHECK_INTERNET_CONNECTION,
                            Extras.TRY_MOVING_OR_OTHER_NETWORK,
                            Extras.CONTACT_ORGANISER_FOR_SUPPORT
                        ),
                        false
                    )
                } else if (e.message.orEmpty().lowercase(Locale.getDefault()).contains(
                        "Unable to resolve host".lowercase(
                            Locale.getDefault()
                        )
                    )
                ) {
                    showBlockingErrorAlert(
                        activity,
                        StringTranslator.getInstance(activity).localizedStringForKey(
                            R.string.error_poor_internet_title, "error_poor_internet_title", null
                        ),
                        StringTranslator.getInstance(activity).localizedStringForKey(
                            R.string.error_poor_internet_subtitle,
                            "error_poor_internet_subtitle",
                            null
                        ),
                        arrayOf(Extras.CHECK_INTERNET_CONNECTION, Extras.TRY_MOVING_OR_OTHER_NETWORK, Extras.CONTACT_ORGANISER_FOR_SUPPORT),
                        false
                    )
                } else {
                    showBlockingErrorAlert(activity,
                            StringTranslator.getInstance(activity).localizedStringForKey(
                                    R.string.error_joining_game, "error_joining_game", null),
                            StringTranslator.getInstance(activity).localizedStringForKey(
                                    R.string.error_loading_game, "error_loading_game", null),
                            arrayOf(6, 4),
                            false)
                }
                // Only the generic-exception path quits the current game; the HTTP and
                // game-not-found paths leave it in place. The alert is only posted to the UI
                // thread, so quitGame can run before the alert appears.
                mGameManager.quitGame()
            }
        }
        // Runs on the shared pool. Alerts are moved to the UI thread through
        // showBlockingErrorAlert. The success and rejection paths call pd.dismiss directly from
        // this thread.
        ThreadManager.getThreadPoolInstance().execute(runnable)
    }

    /**
     * The context parameter is only given to the alert; the fragment's activity is what reaches
     * the UI thread. If the fragment has no activity, neither the alert nor the dismissal takes
     * place.
     */
    private fun showBlockingErrorAlert(
        context: Context?,
        alertTitleTxt: String,
        alertSubtitleTxt: String,
        errorList: Array<Int>,
        isEndGame: Boolean
    ) {
        // The alert is shown and the progress dialog dismissed in a single UI-thread step. The
        // fragment is passed as the alert's listener.
        activity?.runOnUiThread {
            CommonUtils.populateAndShowBlockingAlert(
                context,
                alertTitleTxt,
                alertSubtitleTxt,
                errorList,
                this,
                null,
                isEndGame
            )
            pd.dismiss()
        }
    }

    fun displaySpecificQRErrorOrStandardError() {
        // Because the inner runOnUiThread is already called on the UI thread, it runs its block at
        // once instead of posting it again.
        activity?.runOnUiThread {
            showBlockingErrorAlert(activity,
                    StringTranslator.getInstance(activity).localizedStringForKey(
                        R.string.error_game_not_found_title, "error_game_not_found_title", null
                    ),
                    StringTranslator.getInstance(activity).localizedStringForKey(
                        R.string.error_game_not_found_subtitle, "error_game_not_found_subtitle", null
                    ),
                    arrayOf(Extras.TRY_AGAIN, Extras.CHECK_GAME_CODE_IS_VALID, Extras.CONTACT_ORGANISER_TO_CONFIRM),
                    false)
        }
    }

    /**
     * Only logs the action; which action was chosen is not acted on here.
     */
    override fun alertActionListener(alertAction: String?) {
        Log.i("WG", "alertActionListener method enacted")
    }

    /**
     * Intentionally empty, so choosing contact support in the alert has no effect from this
     * fragment.
     */
    override fun alertCallContactSupport() {}
}
