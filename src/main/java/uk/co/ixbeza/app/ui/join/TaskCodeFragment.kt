/*
 * Shows the share code and name of one task, found by the "taskId" integer in the fragment
 * arguments, with a continue button and an optional dismiss button. Both buttons hand control back
 * to whichever host is present: a parent TaskGroupsFragment first, otherwise a MainMenuActivity,
 * through dismissTaskCodeDisplay or didContinueForTask. The view fields are bound in onCreateView
 * and must exist before configureView fills them. configureView runs again each time the fragment
 * is unhidden.
 */
package uk.co.ixbeza.app.ui.join

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment

import uk.co.ixbeza.app.R
import uk.co.ixbeza.app.data.db.models.Task
import uk.co.ixbeza.app.managers.GameManager
import uk.co.ixbeza.app.managers.TaskManager
import uk.co.ixbeza.app.ui.main.MainMenuActivity
import uk.co.ixbeza.app.ui.navdraweroptions.TaskGroupsFragment
import uk.co.ixbeza.app.utils.StringTranslator

class TaskCodeFragment : Fragment() {

    lateinit var firstCode: TextView
    lateinit var taskCodeInfo: TextView
    lateinit var continueButton: Button


    lateinit var mGameManager: GameManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mGameManager = GameManager.getInstance(activity as Context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_task_code, container, false)
        firstCode = view.findViewById(R.id.firstCode)
        taskCodeInfo = view.findViewById(R.id.taskCodeInfo)
        continueButton = view.findViewById(R.id.continueButton)

        // configureView writes to the three view fields, so it can only run after the lookups
        // above have assigned them.
        configureView()

        continueButton.setOnClickListener {
            didContinue()
        }

        // The safe call skips wiring the listener when the inflated layout has no view with this
        // id.
        val dismissBtn: Button? = view.findViewById(R.id.dismissButton)
        dismissBtn?.setOnClickListener {
            dismissDisplay()
        }

        return view
    }

    /**
     * Hide and show keep the same view, so the texts are reloaded from the current arguments each
     * time the fragment becomes visible again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            configureView()
        }
    }

    private fun configureView() {
        // Bundle.getInt returns 0 for a missing key, so null here means only that no arguments
        // bundle was set, and the display is then closed instead of loading a task.
        val taskId = arguments?.getInt("taskId")
        if (taskId == null) {
            dismissDisplay()
            return
        }
        val task = TaskManager.getTaskForServerId(activity as Context, taskId!!)
        firstCode.text = task.code.toString()

        // The info text is the task name in quotes, a newline, then the localized share prompt: a
        // task named Bridge gives "Bridge" on the first line and the prompt on the second.
        taskCodeInfo.text = "\"" + task.name + "\"\n" + StringTranslator.getInstance(activity as Context).localizedStringForKey(R.string.task_code_share_prompt, "task_code_share_prompt", null)

        continueButton.text = StringTranslator.getInstance(activity as Context).localizedStringForKey(R.string.task_code_share_prompt_continue, "task_code_share_prompt_continue", null)
    }

    /**
     * If the parent is not a TaskGroupsFragment and the activity is not a MainMenuActivity, this
     * call does nothing.
     */
    private fun dismissDisplay() {
        val parentFragment = this.parentFragment
        if (parentFragment is TaskGroupsFragment) {
            parentFragment.dismissTaskCodeDisplay()
        } else if (activity is MainMenuActivity) {
            (activity as MainMenuActivity).dismissTaskCodeDisplay()
        }
    }

    /**
     * Looks the task up again from the arguments rather than reusing the one shown, then passes it
     * on using the same host order as dismissDisplay.
     */
    private fun didContinue() {
        val taskId = arguments?.getInt("taskId")
        if (taskId == null) {
            dismissDisplay()
            return
        }
        val task = TaskManager.getTaskForServerId(activity as Context, taskId!!)
        val parentFragment = this.parentFragment
        if (parentFragment is TaskGroupsFragment) {
            parentFragment.didContinueForTask(task)
        } else if (activity is MainMenuActivity) {
            (activity as MainMenuActivity).didContinueForTask(task)
        }
    }


}
