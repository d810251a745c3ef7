/*
 * Runs the login step of the join flow: the user types an identifier, and on Next a background
 * task asks GameManager to authenticate it against a game id. onCreate styles the screen from
 * GameManager's current theme and, when the preferences flag a preloaded game, restores that game
 * and shows its name in the action bar. btnNextClicked opens the shared progress dialog, then
 * login() queues the request on ThreadManager's pool. A positive pre-auth response starts
 * JoinActivity directly when a game is already loaded; otherwise the returned game code is parsed,
 * the theme and game information are fetched, and only then does JoinActivity start. Exceptions in
 * that task end in showBlockingErrorAlert, which shows the alert on the UI thread and dismisses
 * the dialog.
 */
package uk.co.ixbeza.app.ui.join

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import java.util.Locale

import org.springframework.http.HttpStatus
import org.springframework.web.client.HttpClientErrorException

import uk.co.ixbeza.app.BuildConfig
import uk.co.ixbeza.app.R
import uk.co.ixbeza.app.data.db.models.Game
import uk.co.ixbeza.app.data.network.GameNotFoundException
import uk.co.ixbeza.app.data.network.RESTClient
import uk.co.ixbeza.app.data.network.RESTService
import uk.co.ixbeza.app.databinding.ActivityLoginBinding
import uk.co.ixbeza.app.managers.DownloadManager
import uk.co.ixbeza.app.managers.GameManager
import uk.co.ixbeza.app.utils.CommonUtils
import uk.co.ixbeza.app.utils.FirebaseUtils
import uk.co.ixbeza.app.utils.StringTranslator
import uk.co.ixbeza.app.utils.ThreadManager
import uk.co.ixbeza.app.utils.constants.Extras

/**
 * Receives alert callbacks by passing itself to CommonUtils.populateAndShowBlockingAlert as the
 * action listener.
 */
class LoginActivity : AbstractActivity(),
    CommonUtils.AlertActionListener {
    /**
     * Log tag used for every Log call in this class.
     */
    private val TAG = "AccessActivity"
    private lateinit var binding: ActivityLoginBinding
    /**
     * Shared progress dialog; it is only assigned in btnNextClicked, so code paths that dismiss it
     * assume Next has already been pressed.
     */
    lateinit var pd: ProgressDialog
    /**
     * Retrofit-style service built once in onCreate and handed to every GameManager and
     * DownloadManager network call in login().
     */
    lateinit var restService: RESTService
    lateinit var mGameManager: GameManager
    /**
     * Holds the text typed into gameCodeEditText, captured at the start of login() so the worker
     * thread reads a fixed value rather than the live field.
     */
    lateinit var tempAuthIdentifier: String

    /**
     * Order matters here: the binding must be inflated and set before the toolbar lookup, and the
     * support action bar exists only after setSupportActionBar, which the later !! accesses rely
     * on.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityLoginBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        val toolbar = findViewById<Toolbar>(R.id.join_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // The service is created before any game setup so that login() can use it as soon as Next
        // is enabled.
        restService = RESTClient.getClient().create(RESTService::class.java)
        mGameManager = GameManager.getInstance(this)
        binding.hintLogin.text = StringTranslator.getInstance(this)
            .localizedStringForKey(R.string.hint_login, "hint_login", null)
        binding.btnNext.text = StringTranslator.getInstance(this)
            .localizedStringForKey(R.string.button_login, "button_login", null)

        val primaryColor =
            Color.parseColor(mGameManager.getCurrentTheme().getPrimaryColour())
        // The branch picks the button tint and text colour from whether isColorDark reports the
        // theme's primary colour as dark; the light-theme branch always uses a black tint with
        // white text.
        if (CommonUtils.isColorDark(
                Color.parseColor(
                    mGameManager.getCurrentTheme().getPrimaryColour()
                )
            )
        ) {
            binding.btnNext.background.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN)
            binding.btnNext.setTextColor(resources.getColor(R.color.black))
        } else {
            val color = Color.parseColor("#000000")
            binding.btnNext.background.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            binding.btnNext.setTextColor(resources.getColor(R.color.white))
        }
        // A true GAME_LOADED flag in WG_PREFS means a game was loaded earlier; a missing flag
        // counts as false and skips this block.
        val prefs = getSharedPreferences("WG_PREFS", MODE_PRIVATE)
        val preloaded = prefs.getBoolean("GAME_LOADED", false)
        if (preloaded) {
            // setupPreloadedGame runs only when the game or the theme is missing, so an
            // already-loaded game is never replaced here.
            if (mGameManager.getCurrentGame() == null || mGameManager.getCurrentTheme() == null) {
                mGameManager.setupPreloadedGame()
            }
            // Writes the game code into this activity's own intent so later readers of GAME_CODE
            // see the preloaded game.
            intent.putExtra("GAME_CODE", mGameManager.getCurrentGame().getCode())
            setGameNameInTitle()
        }

        // Keeps Next disabled while the field is empty: typing "A" enables it and deleting back to
        // "" disables it again.
        binding.gameCodeEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                binding.btnNext.isEnabled = binding.gameCodeEditText.text.toString().length > 0
            }
        })
        val options = BitmapFactory.Options()
        // We will allow the OS to use resources temporarily
        options.inPurgeable = true
        // Instruct the decoder to create a scaled bitmap if the Density of the bmp is not matching our screen density
        options.inScaled = true
        // Set inDensity to our screen density
        options.inDensity = resources.displayMetrics.density.toInt()

        // The image is decoded only when the theme names a primary background; if decoding runs
        // out of memory, the view falls back to a solid primary colour and the error is reported
        // to Firebase instead of crashing.
        if (mGameManager.getCurrentTheme()!!.getPrimaryBackground() != null) {
            try {
                setUpBackgroundImageAndCircles(options)
            } catch (e: OutOfMemoryError) {
                binding.background.setBackgroundColor(primaryColor)
                Log.d(TAG, "Not enough memory to decode join background. " + e.message)
                FirebaseUtils.crashLogException(e)
            }
        }
        // A plain rectangle painted with the primary colour becomes the action bar background, so
        // the bar matches the themed button.
        val drawable2 = ShapeDrawable(RectShape())
        val paint = drawable2.paint
        paint.color = primaryColor

        supportActionBar!!.setBackgroundDrawable(drawable2)
        // tint the navigation icon on dark themes, otherwise restyle the overflow button
        if (CommonUtils.isColorDark(
                Color.parseColor(
                    mGameManager.getCurrentTheme().getPrimaryColour()
                ))) {
            if (toolbar.navigationIcon != null) {
                toolbar.navigationIcon!!.setColorFilter(
                    resources.getColor(R.color.white),
                    PorterDuff.Mode.SRC_ATOP
                )
            }
        } else {
            setOverflowButtonColor(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // pd is lateinit and set only when Next is pressed, so the check prevents an
        // uninitialised-property exception if the screen closes before any login attempt.
        if (::pd.isInitialized) {
            pd.dismiss()
        }
    }

    /**
     * Public with a View parameter so it can act as a click handler. Each press builds a new
     * non-cancellable dialog, then starts login(). The dialog is later dismissed by
     * showBlockingErrorAlert, by the success path, or by login's blank-id branch.
     */
    fun btnNextClicked(view: View) {
        pd = ProgressDialog(this)
        pd.setMessage(
            StringTranslator.getInstance(this)
                .localizedStringForKey(R.string.loading_game_info, "loading_game_info", null)
        )
        pd.setCancelable(false)
        if (!pd.isShowing) pd.show()
        login()
        // The keyboard is hidden after login() returns, which is right away because the network
        // work runs on the thread pool.
        hideSoftKeyboard()
    }

    /**
     * Only acts when some view holds focus, since the window token comes from that view; with
     * nothing focused the keyboard is left alone.
     */
    private fun hideSoftKeyboard() {
        if (currentFocus != null) {
            val inputMethodManager = getSystemService(
                INPUT_METHOD_SERVICE
            ) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
    }


    /**
     * Puts a custom logo view in the action bar and writes the game name, with a "DEMO MODE"
     * prefix in demo mode, into the screen's gameNameTextView. Any NullPointerException, such as
     * when no current game is set, is caught and ignored, so the default title remains.
     */
    private fun setGameNameInTitle() {
        try {
            val gameName = mGameManager.getCurrentGame().getName()

            // Inflate the custom view
            val view = layoutInflater.inflate(R.layout.actionbar_join_layout, null)

            //set layout parameters
            val width = (80 * resources.displayMetrics.density).toInt()

            // 80dp is turned into pixels by multiplying by density, for example 80 × 3.0 = 240 px
            // on a density of 3.0.
            val params = ActionBar.LayoutParams(
                width,  // Width of the custom view
                ActionBar.LayoutParams.MATCH_PARENT, // Height of the custom view
                Gravity.CENTER
            )
            val logo: ImageView = view.findViewById(R.id.actionbar_imageview)
            // The logo is read from the themes folder under externalCacheDir using the logo's S3
            // key; if the theme, logo or cache dir is missing, the ImageView keeps its layout
            // default.
            if (mGameManager.getCurrentTheme() != null && mGameManager.getCurrentTheme()
                    .getLogo() != null && externalCacheDir != null
            ) {
                try {
                    val image = BitmapFactory.decodeFile(externalCacheDir!!.absolutePath +
                            "/themes/" + mGameManager.getCurrentTheme().getLogo()
                        .getS3Key())
                    logo.setImageDrawable(BitmapDrawable(resources, image))
                } catch (e: OutOfMemoryError) {
                    // Running out of memory only skips the logo; the name and custom view are
                    // still set below.
                    Log.d(TAG, "Out of memory trying to load Logo")
                }
            }
            if (mGameManager.getCurrentGame().isDemoMode()) {
                // For a game named Quiz this shows DEMO MODE "Quiz"; otherwise it shows "Quiz" in
                // quotes.
                binding.gameNameTextView.text = "DEMO MODE \"$gameName\""
            } else {
                binding.gameNameTextView.text = "\"$gameName\""
            }

            // Set the custom view on the action bar
            supportActionBar!!.setCustomView(view, params)
            supportActionBar!!.setDisplayShowCustomEnabled(true)
            // The built-in title is hidden so that only the custom view appears.
            supportActionBar!!.setDisplayShowTitleEnabled(false)
        } catch (e: NullPointerException) {
            //It doesn't appear that the gameManager has had a game set yet, just do nothing
        }
    }

    /**
     * Decodes the theme's primary background from the local themes cache and sizes the background
     * view to the screen height less a fixed margin. If the cache dir is null or the file does not
     * decode, the view is left unchanged.
     */
    private fun setUpBackgroundImageAndCircles(options: BitmapFactory.Options) {
        // Display background
        if (externalCacheDir != null) {
            val image = BitmapFactory.decodeFile(
                externalCacheDir!!.absolutePath + "/themes/" + mGameManager.getCurrentTheme()
                    .getPrimaryBackground().getS3Key(), options
            )
            if (image != null) {
                val bmpHeight = image.height
                val bmpWidth = image.width
                val d = BitmapDrawable(resources, image)
                // CENTER_HORIZONTAL combined with FILL stretches the bitmap to the drawable
                // bounds.
                d.gravity = Gravity.CENTER_HORIZONTAL or Gravity.FILL
                binding.background.setImageDrawable(d)

                var metrics = DisplayMetrics()
                val wm = applicationContext.getSystemService(WINDOW_SERVICE) as WindowManager
                // The screen size comes from the default display's metrics, read through the
                // application context's WindowManager.
                wm.defaultDisplay.getMetrics(metrics)
                var height = metrics.heightPixels
                val width = metrics.widthPixels

                // leave 24dp off the screen height
                height = height - CommonUtils.dpToPx(this@LoginActivity,48/2)
                // Height is fixed in pixels from the calculation above; width matches the parent.
                val params = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    height
                )
                binding.background.setLayoutParams(params)
            }
        }
    }

    /**
     * The overflow button cannot be looked up by id here, so a global-layout listener searches the
     * decor view for a view whose content description equals the platform's overflow description
     * string.
     */
    private fun setOverflowButtonColor(activity: AppCompatActivity) {
        val overflowDescription =
            activity.getString(R.string.abc_action_menu_overflow_description)
        val decor = activity.window.decorView as ViewGroup
        decor.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            // Runs on each layout pass until a match is found; when nothing matches it returns
            // early and stays registered for the next pass.
            override fun onGlobalLayout() {
                val outViews = ArrayList<View>()
                decor.findViewsWithText(
                    outViews, overflowDescription,
                    View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION
                )
                if (outViews.isEmpty()) {
                    return
                }
                // The first match is tinted black with MULTIPLY, and its image is replaced by the
                // settings icon.
                val overflow: ImageView? = outViews[0] as ImageView
                overflow!!.setColorFilter(
                    resources.getColor(R.color.black),
                    PorterDuff.Mode.MULTIPLY
                )
                overflow.setImageResource(R.drawable.btn_icon_settings2x)
                // Removing the listener after the first success stops the icon from being
                // reprocessed on every later layout.
                decor.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    /**
     * Picks a game id, then does all network work on ThreadManager's pool. With a null or blank id
     * no request is made and only the dialog is dismissed, which needs pd to be set, as it is when
     * called from btnNextClicked.
     */
    private fun login() {
        // This method is only called on Login screen when
        // the "Next" button is pressed
        tempAuthIdentifier = binding.gameCodeEditText.text.toString()

        // Get the gameId
        var gameId: String? = null
        val currentGame = mGameManager.getCurrentGame()
        gameId = currentGame?.code
        // For the "mini" build type, a fixed game id replaces whatever the current game provides.
        if (BuildConfig.BUILD_TYPE.equals("mini")) {
            gameId = "164779366911"
        }
        if (gameId != null && !gameId.isBlank()) {
            ThreadManager.getThreadPoolInstance().execute(Runnable {
                // Lowers this pool thread's priority so the network calls do not compete with the
                // UI thread.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND)
                ThreadManager.setThreadId("loadThemeAndLaunchIfSuccessful()")
                try {
                    // GameManager performs the pre-authentication with the chosen game id and the
                    // typed identifier; a null result is turned into an HttpClientErrorException
                    // so it is handled by the same alert mapping below.
                    val preAuthResponse =
                        mGameManager.requestAuthentication(
                            restService,
                            gameId,
                            tempAuthIdentifier
                        )
                    if (preAuthResponse == null) {
                        throw HttpClientErrorException(
                            null
                        )
                    }
                    if (preAuthResponse.getAuthenticated()) {
                        var doAuth: Boolean
                        // With a game already loaded, the user goes straight to JoinActivity with
                        // the game id and the pre-auth response; the response must be Parcelable
                        // to be put in the intent.
                        if (mGameManager.getCurrentGame() != null) {
                            val intent: Intent =
                                Intent(this, JoinActivity::class.java)
                            intent.putExtra("GAME_CODE", gameId)
                            intent.putExtra(
                                "PRE_AUTH_DATA",
                                preAuthResponse as Parcelable
                            )
                            startActivity(intent)
                            this@LoginActivity.finish()
                        } else {
                            // Without a loaded game, the server's response must carry a game code;
                            // a missing code is reported through the HttpClientErrorException
                            // handler.
                            if (preAuthResponse.getGameCode() == null) {
                                throw HttpClientErrorException(
                                    null
                                )
                            }
                            var gameCode: String? = preAuthResponse.getGameCode()

                            //retains gameCode for passing onto next activity
                            val tempGameCode = preAuthResponse.getGameCode()

                            val prefs =
                                getSharedPreferences("WG_PREFS", MODE_PRIVATE)
                            val editor = prefs.edit()
                            // A code of the form pin@rest stores the part before the first "@" as
                            // REJOIN_PIN and keeps only the part after it, for example "1234@G7/5"
                            // gives the pin 1234 and the code "G7/5". With more than one "@", only
                            // the second part is kept.
                            if (gameCode != null && gameCode.contains("@")) {
                                val parts: Array<String> =
                                    gameCode.split("@").toTypedArray()
                                if (parts.size > 1) {
                                    try {
                                        gameCode = parts[1]
                                        editor.putString("REJOIN_PIN", parts[0]).apply()
                                    } catch (nfe: NumberFormatException) {
                                        //leave code as is
                                    }
                                }
                            }
                            // The part after the first "/" becomes the tribe and is saved as
                            // TRIBE_ID, for example "G7/5" gives ids ["G7","5"] and tribe "5";
                            // without a "/", ids holds only the game code and tribeId stays null.
                            var tribeId: String? = null
                            val ids: Array<String> =
                                gameCode!!.split("/").toTypedArray()
                            if (ids.size > 1) {
                                try {
                                    tribeId = ids[1]
                                    editor.putString("TRIBE_ID", tribeId).apply()
                                } catch (nfe: NumberFormatException) {
                                }
                            }
                            // The theme is fetched for the bare game code; a NullPointerException
                            // from that call is treated as an unknown game and ends in the
                            // game-not-found alert.
                            try {
                                mGameManager.getTheme(restService, ids[0])
                            } catch (npe: NullPointerException) {
                                throw GameNotFoundException()
                            }
                            var newGame: Game
                            // Game information is downloaded with the tribe id when the code had
                            // one, and with null otherwise.
                            newGame = if (ids.size > 1) {
                                DownloadManager.downloadGameInformation(
                                    this,
                                    restService,
                                    ids[0],
                                    ids[1]
                                )
                            } else {
                                DownloadManager.downloadGameInformation(
                                    this,
                                    restService,
                                    ids[0],
                                    null
                                )
                            }
                            val tribes = ArrayList(newGame.getTribes())
                            // A game that has tribes cannot be joined without a tribe in the code,
                            // so this case also leads to the game-not-found alert; a game with no
                            // tribes is accepted without one.
                            if (tribeId == null && tribes.size > 0) {
                                //means have no tribeId set in qrcode therefore cannot join game
                                throw GameNotFoundException()
                            }
                            //do authentication check here
                            doAuth = newGame.getUserAuthRequired()
                            // doAuth is true only when the game needs user auth and the response
                            // is not authenticated. In that case the dialog is dismissed, no
                            // activity starts, and the user stays on this screen.
                            doAuth =
                                doAuth && !preAuthResponse.getAuthenticated()
                            if (pd.isShowing) pd.dismiss()
                            if (!doAuth) {
                                val intent: Intent =
                                    Intent(this, JoinActivity::class.java)
                                intent.putExtra("GAME_CODE", tempGameCode)
                                intent.putExtra(
                                    "PRE_AUTH_DATA",
                                    preAuthResponse as Parcelable
                                )
                                startActivity(intent)
                                this@LoginActivity.finish()
                            }
                        }
                        // Every authenticated path ends here, so the throw below is reached only
                        // when the response reports the user as not authenticated.
                        return@Runnable
                    }
                    throw HttpClientErrorException( // user unsuccessful
                        null
                    )
                } catch (gnf: GameNotFoundException) {
                    // GameNotFoundException comes from the theme lookup or the tribe check above.
                    displaySpecificQRErrorOrStandardError()
                } catch (hce: HttpClientErrorException) {
                    FirebaseUtils.crashLogMessage("Unable to retrieve theme, RestClientException")
                    Log.e(
                        TAG,
                        "Loading theme failed: " + hce.statusCode
                    )
                    // The HTTP status picks the alert: 404 gives invalid game, 401 gives game not
                    // active, 500 gives service unavailable, and any other status gives a generic
                    // joining error.
                    when (hce.statusCode) {
                        HttpStatus.NOT_FOUND -> {
                            showBlockingErrorAlert(
                                this,
                                StringTranslator.getInstance(this)
                                    .localizedStringForKey(R.string.error_game_invalid_title, "error_game_invalid_title", null),
                                StringTranslator.getInstance(this)
                                    .localizedStringForKey(R.string.error_game_invalid_subtitle, "error_game_invalid_subtitle", null),
                                arrayOf(
                                    Extras.CONTACT_ORGANISER_FOR_SUPPORT
                                ),
                                false
                            )
                        }
                        HttpStatus.UNAUTHORIZED -> showBlockingErrorAlert(
                            this,
                            StringTranslator.getInstance(this)
                                .localizedStringForKey(R.string.error_game_invalid_title, "error_game_invalid_title", null),
                            StringTranslator.getInstance(this)
                                .localizedStringForKey(R.string.error_game_not_active_subtitle, "error_game_not_active_subtitle", null),
                            arrayOf(
                                Extras.CHECK_ACTIVITY_START,
                                Extras.CONTACT_ORGANISER_TO_CONFIRM
                            ),
                            false
                        )
                        HttpStatus.INTERNAL_SERVER_ERROR -> showBlockingErrorAlert(
                            this,
                            StringTranslator.getInstance(this)
                                .localizedStringForKey(R.string.error_service_unavailable_title, "error_service_unavailable_title", null),
                            StringTranslator.getInstance(this)
                                .localizedStringForKey(R.string.error_service_unavailable_subtitle, "error_service_unavailable_subtitle", null),
                            arrayOf(
                                Extras.TRY_AGAIN_LATER,
                                Extras.CONTACT_ORGANISER_FOR_SUPPORT
                            ),
                            false
                        )
                        else -> showBlockingErrorAlert(
                            this,
                            StringTranslator.getInstance(this)
                                .localizedStringForKey(R.string.error_joining_game, "error_joining_game", null),
                            StringTranslator.getInstance(this)
                                .localizedStringForKey(R.string.error_loading_game, "error_loading_game", null),
                            arrayOf(
                                6,
                                4
                            ),
                            false
                        )
                    }
                } catch (ex: Exception) {
                    // Any other exception is matched by message, ignoring case: messages
                    // containing "I/O error", "SSL" or "Unable to resolve host" show the
                    // poor-internet alert, and anything else shows the unsuccessful-login alert.
                    Log.e(
                        TAG,
                        "Generic exception in loadThemeAndLaunchIfSuccessful()" + ex.message,
                        ex
                    )
                    FirebaseUtils.crashLogMessage("Unable to retrieve theme, unknown exception")
                    if (ex.message != null && ex.message!!.lowercase(Locale.getDefault())
                            .contains("I/O error".lowercase(Locale.getDefault()))
                    ) {
                        showBlockingErrorAlert(
                            this,
                            StringTranslator.getInstance(this)
                                .localizedStringForKey(R.string.error_poor_internet_title, "error_poor_internet_title", null),
                            StringTranslator.getInstance(this)
                                .localizedStringForKey(R.string.error_poor_internet_subtitle, "error_poor_internet_subtitle", null),
                            arrayOf(
                                Extras.CHECK_INTERNET_CONNECTION,
                                Extras.TRY_MOVING_OR_OTHER_NETWORK,
                                Extras.CONTACT_ORGANISER_FOR_SUPPORT
                            ),
                            false
                        )
                    } else if (ex.message != null && ex.message!!.lowercase(Locale.getDefault())
                            .contains("SSL".lowercase(Locale.getDefault()))
                    ) {
                        showBlockingErrorAlert(
                            this,
                            StringTranslator.getInstance(this)
                                .localizedStringForKey(R.string.error_poor_internet_title, "error_poor_internet_title", null),
                            StringTranslator.getInstance(this)
                                .localizedStringForKey(R.string.error_poor_internet_subtitle, "error_poor_internet_subtitle", null),
                            arrayOf(
                                Extras.CHECK_INTERNET_CONNECTION,
                                Extras.TRY_MOVING_OR_OTHER_NETWORK,
                                Extras.CONTACT_ORGANISER_FOR_SUPPORT
                            ),
                            false
                        )
                    } else if (ex.message != null && ex.message!!.lowercase(Locale.getDefault())
                            .contains("Unable to resolve host".lowercase(Locale.getDefault()))
                    ) {
                        showBlockingErrorAlert(
                            this,
                            StringTranslator.getInstance(this)
                                .localizedStringForKey(R.string.error_poor_internet_title, "error_poor_internet_title", null),
                            StringTranslator.getInstance(this)
                                .localizedStringForKey(R.string.error_poor_internet_subtitle, "error_poor_internet_subtitle", null),
                            arrayOf(
                                Extras.CHECK_INTERNET_CONNECTION,
                                Extras.TRY_MOVING_OR_OTHER_NETWORK,
                                Extras.CONTACT_ORGANISER_FOR_SUPPORT
                            ),
                            false
                        )
                    } else {
                        showBlockingErrorAlert(
                            this,
                            StringTranslator.getInstance(this).localizedStringForKey(
                                R.string.error_user_unsuccessful_title, "error_user_unsuccessful_title", null
                            ),
                            StringTranslator.getInstance(this).localizedStringForKey(
                                R.string.error_user_unsuccessful_subtitle, "error_user_unsuccessful_subtitle", null
                            ),
                            arrayOf(
                                Extras.CHECK_LOGIN,
                                Extras.CONTACT_ORGANISER_FOR_LOGIN
                            ),
                            false
                        )
                    }
                }
            })
        } else {
            pd.dismiss()
        }
    }

    /**
     * Shows the same game-not-found alert in every case, posted to the UI thread because it is
     * called from the worker thread.
     */
    fun displaySpecificQRErrorOrStandardError() {
        runOnUiThread {
            showBlockingErrorAlert(
                this,
                StringTranslator.getInstance(this)
                    .localizedStringForKey(R.string.error_game_not_found_title, "error_game_not_found_title", null),
                StringTranslator.getInstance(this)
                    .localizedStringForKey(R.string.error_game_not_found_subtitle, "error_game_not_found_subtitle", null),
                arrayOf(
                    Extras.TRY_AGAIN,
                    Extras.CHECK_GAME_CODE_IS_VALID,
                    Extras.CONTACT_ORGANISER_TO_CONFIRM
                ),
                false
            )
        }
    }

    /**
     * Can be called from any thread because the alert is posted with runOnUiThread. The activity
     * is passed as the alert's listener, and the shared dialog is dismissed once the alert is
     * shown, so pd must already have been set by btnNextClicked.
     */
    fun showBlockingErrorAlert(
        context: Context?, alertTitleTxt: String?, alertSubtitleTxt: String?,
        errorList: Array<Int>?, isEndGame: Boolean
    ) {
        runOnUiThread(Runnable {
            CommonUtils.populateAndShowBlockingAlert(
                context, alertTitleTxt, alertSubtitleTxt, errorList, this,
                null, isEndGame
            )
            pd.dismiss()
        })
    }

    /**
     * Alert actions are only logged; this screen takes no further step on them.
     */
    override fun alertActionListener(alertAction: String?) {
        Log.i(TAG, "alertActionListener method enacted")
    }

    /**
     * Required by AlertActionListener; a contact-support action from the alert does nothing on
     * this screen.
     */
    override fun alertCallContactSupport() {
    }
}
