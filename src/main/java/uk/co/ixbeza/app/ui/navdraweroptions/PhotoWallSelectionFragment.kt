/*
 * Shows one photo-wall entry: a header with a username, a subtitle with a task, an image, and a
 * dismiss button. The content comes from the "username", "task" and "imagePath" arguments. The
 * host registers a DismissListener through addDismissListener, and the button's click is forwarded
 * to it.
 */
package uk.co.ixbeza.app.ui.navdraweroptions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.squareup.picasso.Picasso
import uk.co.ixbeza.app.R
import uk.co.ixbeza.app.managers.GameManager
import uk.co.ixbeza.app.utils.StringTranslator

class PhotoWallSelectionFragment : Fragment() {

    interface DismissListener {
        fun dismissSelection()
    }

    /**
     * Stays null until addDismissListener is called, and a dismiss tap does nothing while it is
     * null. A second registration replaces the first, because only one listener is kept.
     */
    private var dismissListener: DismissListener? = null

    lateinit var mGameManager: GameManager
    lateinit var dismissButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mGameManager = GameManager.getInstance(activity)
    }

    fun addDismissListener(listener: DismissListener) {
        dismissListener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_photo_wall_selection, container, false)

        val userName = rootView.findViewById<TextView>(R.id.headerTv)
        // The header text is the localized prefix, a space, then the username, so a prefix P and
        // the username "u1" give "P u1". With no username the header is removed from the layout
        // instead of being left empty.
        if (arguments?.getString("username") != null) {
            userName.text =
                StringTranslator.getInstance(context)
                    .localizedStringForKey(R.string.photo_wall_user_prefix, "photo_wall_user_prefix", null) + " " + arguments?.getString(
                    "username"
                )
        } else {
            userName.visibility = View.GONE
        }

        val task = rootView.findViewById<TextView>(R.id.subtitleTv)
        // The same rule as the header: prefix, a space, then the task, or the subtitle is hidden
        // when the argument is absent.
        if (arguments?.getString("task") != null) {
            task.text =
                StringTranslator.getInstance(context)
                    .localizedStringForKey(R.string.photo_wall_task_prefix, "photo_wall_task_prefix", null) + " " + arguments?.getString(
                    "task"
                )
        } else {
            task.visibility = View.GONE
        }

        val image = rootView.findViewById<ImageView>(R.id.responseImage)
        // fit() waits until the ImageView has been measured and resizes the image to its bounds.
        // centerCrop() fills those bounds and crops whatever overflows.
        Picasso.get().load(arguments?.getString("imagePath")).fit().centerCrop().into(image)

        dismissButton = rootView.findViewById(R.id.dismissButton)
        // The button is made visible here whatever its visibility is in the layout.
        dismissButton.visibility = View.VISIBLE
        dismissButton.setOnClickListener {
            dismissListener?.dismissSelection()
        }

        return rootView
    }
}
