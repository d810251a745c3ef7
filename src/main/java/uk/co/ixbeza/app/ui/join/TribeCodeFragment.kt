/*
 * Shows the current player's tribe code one character per box, with localized prompt and reminder
 * text, and handles dismissing that display. onCreateView fills the text and wires the views, then
 * updateUI reads the code from GameManager. updateUI runs again whenever the fragment is shown
 * after being hidden. When there is no code, or the dismiss button is tapped, dismissDisplay hides
 * the soft keyboard and asks the host to close the display.
 */
package uk.co.ixbeza.app.ui.join

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import uk.co.ixbeza.app.R
import uk.co.ixbeza.app.managers.GameManager
import uk.co.ixbeza.app.ui.main.MainMenuActivity
import uk.co.ixbeza.app.ui.navdraweroptions.SettingsFragment
import uk.co.ixbeza.app.utils.StringTranslator

class TribeCodeFragment : Fragment() {

    /**
     * Each of these four views holds one character of the tribe code; they are assigned in
     * onCreateView, so updateUI can only run after that.
     */
    lateinit var firstCode: TextView
    lateinit var secondCode: TextView
    lateinit var thirdCode: TextView
    lateinit var fourthCode: TextView

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_tribe_code, container, false)

        view.findViewById<TextView>(R.id.tribeCodeInfo).text = StringTranslator.getInstance(activity as Context?).localizedStringForKey(R.string.tribe_code_share_prompt, "tribe_code_share_prompt", null)

        this.firstCode = view.findViewById(R.id.firstCode)
        this.secondCode = view.findViewById(R.id.secondCode)
        this.thirdCode = view.findViewById(R.id.thirdCode)
        this.fourthCode = view.findViewById(R.id.fourthCode)

        view.findViewById<Button>(R.id.dismissButton).text = StringTranslator.getInstance(activity as Context?).localizedStringForKey(R.string.tribe_code_share_prompt_button, "tribe_code_share_prompt_button", null)
        view.findViewById<Button>(R.id.dismissButton).setOnClickListener {
            this.dismissDisplay()
        }

        view.findViewById<TextView>(R.id.shareReminder).text = StringTranslator.getInstance(activity as Context?).localizedStringForKey(R.string.tribe_code_share_reminder, "tribe_code_share_reminder", null)

        // This runs only after the four code views are assigned, since updateUI writes to them.
        this.updateUI()

        return view
    }

    /**
     * A fragment toggled with show/hide is not re-created, so onCreateView does not run again;
     * refreshing here keeps the code current.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // we're being shown
            this.updateUI()
        }
    }

    private fun updateUI() {
        val tribeCode = GameManager.getInstance(activity as Context?).getCurrentPlayer().tribe.code
        // With a null or empty code there is nothing to show, so the display is closed and the
        // boxes are left untouched.
        if (tribeCode.isNullOrEmpty()) {
            this.dismissDisplay()
            return
        }

        // Characters go into the boxes in order: a code "AB12" puts A, B, 1 and 2 into the first
        // to fourth views.
        this.firstCode.text = tribeCode[0].toString()
        this.secondCode.text = tribeCode[1].toString()
        this.thirdCode.text = tribeCode[2].toString()
        this.fourthCode.text = tribeCode[3].toString()
    }

    /**
     * The keyboard is hidden using the focused view's window token, then the close request goes to
     * whichever host owns this display.
     */
    private fun dismissDisplay() {
        val inputManager = activity?.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(activity?.currentFocus?.windowToken, 0)
        // The parent fragment is checked before the activity, so SettingsFragment handles the
        // dismissal whenever it is the parent; if neither host matches, only the keyboard is
        // hidden.
        if (parentFragment is SettingsFragment) {
            (parentFragment as SettingsFragment).dismissTribeCodeDisplay()
        } else if (activity is MainMenuActivity) {
            (activity as MainMenuActivity).dismissTribeCodeDisplay()
        }
    }

}
