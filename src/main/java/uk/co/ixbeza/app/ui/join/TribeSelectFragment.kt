/*
 * Lists the tribes of the current game and lets the player pick one to join. onCreateView copies
 * the game's tribes into a list, binds it to the list view through TribeSelectAdapter and sets
 * localized titles. Tapping a row opens a confirmation dialog. When the game has captains enabled,
 * the dialog asks whether to join as captain or player; otherwise it offers a single join button.
 * Either way, the choice goes to JoinActivity.didSelectTribeIdentifier with the tribe's code and a
 * captain flag.
 */
package uk.co.ixbeza.app.ui.join

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import uk.co.ixbeza.app.R
import uk.co.ixbeza.app.adapters.TribeSelectAdapter
import uk.co.ixbeza.app.data.db.models.Tribe
import uk.co.ixbeza.app.managers.GameManager
import uk.co.ixbeza.app.utils.StringTranslator

class TribeSelectFragment : Fragment() {

    /**
     * The same list backs the adapter and the click handler, so a row position always indexes the
     * tribe shown in that row.
     */
    var tribes: ArrayList<Tribe> = arrayListOf()
    lateinit var tribeSelectAdapter: TribeSelectAdapter
    lateinit var listView: ListView
    lateinit var mGameManager: GameManager

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        val view: View = inflater.inflate(R.layout.fragment_tribe_select, container, false)

        this.mGameManager = GameManager.getInstance(activity as Context?)
        // When there is no current game the inflated layout is returned unfilled, and the list
        // view, adapter and click handling are never set up.
        if (this.mGameManager.getCurrentGame() != null) {

            // The game's tribes are copied into a new ArrayList before being given to the adapter.
            this.tribes = ArrayList(this.mGameManager.getCurrentGame().tribes)
            this.tribeSelectAdapter = TribeSelectAdapter(requireActivity(), this.tribes)
            this.listView = view.findViewById(R.id.tribeListView)

            this.listView.adapter = this.tribeSelectAdapter
            view.findViewById<TextView>(R.id.subtitle).text = StringTranslator.getInstance(activity as Context?).localizedStringForKey(R.string.pick_tribe_subtitle, "pick_tribe_subtitle", null)
            view.findViewById<TextView>(R.id.title).text = StringTranslator.getInstance(activity as Context?).localizedStringForKey(R.string.pick_tribe_title, "pick_tribe_title", null)

            // The tapped row's position picks the tribe: position 2 selects the third tribe in the
            // list, and its code is what gets passed on.
            this.listView.setOnItemClickListener { _, _, pos, _ ->
                val tribe = tribes[pos]
                // This local shadows the fragment's activity property; the dialog button handlers
                // below call didSelectTribeIdentifier on it.
                val activity: JoinActivity = activity as JoinActivity


                // In captain mode the dialog offers three choices: captain, player or cancel.
                if (this.mGameManager.getCurrentGame().isCaptainsEnabled) {
                    val alert: AlertDialog.Builder = AlertDialog.Builder(requireActivity())
                    alert.setTitle(StringTranslator.getInstance(activity as Context).localizedStringForKey(R.string.join_tribe_captain_check_title, "join_tribe_captain_check_title", null))
                    alert.setMessage(StringTranslator.getInstance(activity as Context).localizedStringForKey(R.string.join_tribe_captain_check_message, "join_tribe_captain_check_message", null))
                    // The positive button joins the chosen tribe as captain, passing true.
                    alert.setPositiveButton(StringTranslator.getInstance(activity as Context).localizedStringForKey(R.string.join_tribe_captain_check_captain_cta, "join_tribe_captain_check_captain_cta", null)) { _, _ ->
                        activity.didSelectTribeIdentifier(tribe.code, true)
                    }
                    // The negative button joins as an ordinary player, passing false.
                    alert.setNegativeButton(StringTranslator.getInstance(activity as Context).localizedStringForKey(R.string.join_tribe_captain_check_player_cta, "join_tribe_captain_check_player_cta", null)) { _, _ ->
                        activity.didSelectTribeIdentifier(tribe.code, false)
                    }
                    // A null listener means cancel just closes the dialog without selecting a
                    // tribe.
                    alert.setNeutralButton(StringTranslator.getInstance(activity as Context).localizedStringForKey(R.string.join_tribe_captain_check_player_cancel, "join_tribe_captain_check_player_cancel", null), null)
                    alert.show()
                } else {
                    val alert: AlertDialog.Builder = AlertDialog.Builder(requireActivity())
                    alert.setTitle(null)
                    // The tribe's name is passed into the localized message and button text.
                    alert.setMessage(StringTranslator.getInstance(activity as Context).localizedStringForKey(R.string.join_tribe_title, "join_tribe_title", tribe.name))
                    // Without captains, the negative button is the only join action, and it always
                    // passes false for the captain flag.
                    alert.setNegativeButton(StringTranslator.getInstance(activity as Context).localizedStringForKey(R.string.join_tribe_cta, "join_tribe_cta", tribe.name)) { _, _ ->
                        activity.didSelectTribeIdentifier(tribe.code, false)
                    }
                    alert.setNeutralButton(StringTranslator.getInstance(activity as Context).localizedStringForKey(R.string.join_tribe_cancel, "join_tribe_cancel", null), null)
                    alert.show()
                }
            }
        }

        return view
    }

}
