package uk.co.ixbeza.app.ui.join

import android.content.Context
import android.content.Intent
import android.os.Bundle
import uk.co.ixbeza.app.managers.GameManager
import uk.co.ixbeza.app.ui.main.MainMenuActivity
import uk.co.ixbeza.app.utils.CommonUtils
import uk.co.ixbeza.app.utils.FirebaseUtils
import uk.co.ixbeza.mini.app.ui.join.LoginMiniActivity

class EntryActivity : AbstractActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Build tags are attached to crash reports before any navigation, so a crash while
        // resuming a game already carries them.
        FirebaseUtils.crashSetString("version", "3.9.6-15-g367bd932")
        FirebaseUtils.crashSetString("flavor", "mini")
        FirebaseUtils.crashSetBool("phone", CommonUtils.isPhone(this))
        performNextStep()
    }

    // Works out which screen to open first, then closes this one
    private fun performNextStep() {
        val prefs = getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE)
        val context: Context = this
        val gm: GameManager = GameManager.getInstance(context)

        // prefs: GAME_IN_PROGRESS (boolean)
        if (prefs.getBoolean("GAME_IN_PROGRESS", false)) {
            // game previously in progress, continue if possible
            gm.resumeGame()
            // Resuming can leave no current player, so the main menu is opened only when one
            // exists.
            if (gm.currentPlayer != null) {
                startActivity(Intent(context, MainMenuActivity::class.java))
            } else {
                // fail over - no player after resuming, go back to the access screen
                startActivity(Intent(context, AccessActivity::class.java))
            }
        } else if ("mini" == "mini") {
            // With no game in progress, the mini login screen is opened.
            startActivity(Intent(context, LoginMiniActivity::class.java))
        } else {
            startActivity(Intent(context, AccessActivity::class.java))
        }
        // Closing this routing screen keeps it out of the back stack, so Back from the next screen
        // never returns here.
        finish()
    }
}
