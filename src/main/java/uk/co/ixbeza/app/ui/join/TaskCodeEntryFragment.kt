/*
 * Lets the user type a task's code to complete that task, or skip it, and reports the outcome to
 * whichever screen hosts this fragment. A text watcher on the PIN field calls submitCode once the
 * input reaches the field's maximum length. submitCode compares the input with the stored code of
 * the task named by the "taskId" argument. The reset flag is shared by the watcher,
 * onHiddenChanged and rejectCode, so the watcher ignores the field being cleared from code. Each
 * callback goes to a parent TaskGroupsFragment first, otherwise to a MainMenuActivity host.
 */
package uk.co.ixbeza.app.ui.join

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.IBinder
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import uk.co.ixbeza.app.R
import uk.co.ixbeza.app.data.db.models.Task
import uk.co.ixbeza.app.managers.GameManager
import uk.co.ixbeza.app.managers.TaskManager
import uk.co.ixbeza.app.ui.custom.PinEntryEditText
import uk.co.ixbeza.app.ui.main.MainMenuActivity
import uk.co.ixbeza.app.ui.navdraweroptions.TaskGroupsFragment
import uk.co.ixbeza.app.utils.StringTranslator

class TaskCodeEntryFragment : Fragment() {
    /**
     * True only while the field is being cleared from code; each setText(null) is wrapped in
     * true/false so that the watcher does not record the empty text as input.
     */
    var reset = false
    /**
     * Holds the latest typed text; it is only assigned by the watcher, so submitCode reads
     * whatever was typed last.
     */
    lateinit var code: String
    lateinit var dismissButton: Button
    lateinit var txtPinEntry: PinEntryEditText
    lateinit var taskCodeInfo: TextView
    lateinit var orText: TextView
    lateinit var skipButton: Button
    lateinit var skipView: LinearLayout

    lateinit var mGameManager: GameManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fetched once here; configureView reads the current game's skip setting through it on
        // every display.
        mGameManager = GameManager.getInstance(activity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_task_code_entry, container, false)
        txtPinEntry = view.findViewById(R.id.txt_pin_entry)
        txtPinEntry.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                if (!reset) {
                    code = s.toString()
                    // The code is submitted automatically once its length equals
                    // txtPinEntry.getmMaxLength(); there is no separate submit button.
                    if (code.length == txtPinEntry.getmMaxLength()) {
                        submitCode()
                    }
                }
            }
        })
        taskCodeInfo = view.findViewById(R.id.taskCodeInfo)
        orText = view.findViewById(R.id.orText)
        skipButton = view.findViewById(R.id.skipButton)
        // The task is looked up when the button is pressed, and the confirm lambda uses that same
        // Task object for the skip callback.
        skipButton.setOnClickListener(View.OnClickListener {
            val taskId = arguments?.getInt("taskId")
            if (taskId == null) {
                dismissDisplay()
            }
            val task: Task = TaskManager.getTaskForServerId(activity, taskId!!)
            val builder = AlertDialog.Builder(requireActivity())
            builder.setTitle(
                StringTranslator.getInstance(activity).localizedStringForKey(
                    R.string.task_code_prompt_confirm_skip_title,
                    "task_code_prompt_confirm_skip_title",
                    null
                )
            )
            builder.setMessage(
                StringTranslator.getInstance(activity).localizedStringForKey(
                    R.string.task_code_prompt_confirm_skip_message,
                    "task_code_prompt_confirm_skip_message",
                    null
                )
            )
            // On confirm, the skip goes to a parent TaskGroupsFragment if there is one, otherwise
            // to a MainMenuActivity host; with neither host, nothing happens.
            builder.setPositiveButton(
                StringTranslator.getInstance(activity).localizedStringForKey(
                    R.string.task_code_prompt_confirm_skip_confirm,
                    "task_code_prompt_confirm_skip_confirm",
                    null
                )
            ) { dialog: DialogInterface?, which: Int ->
                if (parentFragment is TaskGroupsFragment) {
                    (parentFragment as TaskGroupsFragment).didSkipTask(task)
                } else if (activity is MainMenuActivity) {
                    (activity as MainMenuActivity).didSkipTask(task)
                }
            }
            // The neutral button has no listener, so pressing it only closes the dialog and leaves
            // the entry screen as it was.
            builder.setNeutralButton(
                StringTranslator.getInstance(activity).localizedStringForKey(
                    R.string.task_code_prompt_confirm_skip_cancel,
                    "task_code_prompt_confirm_skip_cancel",
                    null
                ), null
            )
            builder.show()
        })
        dismissButton = view.findViewById(R.id.dismissButton)
        dismissButton.setOnClickListener(View.OnClickListener { dismissDisplay() })
        skipView = view.findViewById(R.id.skipView)
        // onHiddenChanged runs only when the fragment is shown or hidden again, not when it is
        // first created, so the first setup happens here.
        configureView()
        return view
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // reset on display
        if (!hidden) {
            // The field is cleared under the reset flag, so the cleared text does not count as an
            // entry before the view is refreshed for the task now set.
            reset = true
            txtPinEntry.setText(null)
            reset = false
            configureView()
        }
    }

    private fun configureView() {
        val taskId = arguments?.getInt("taskId")
        if (taskId == null) {
            dismissDisplay()
        }
        val task = TaskManager.getTaskForServerId(activity, taskId!!)
        // Builds the task name in double quotes, then a line break, then the localised prompt; for
        // a task named Bridge, the first line reads "Bridge" with the quotes.
        taskCodeInfo.text = """"${task.name}"
${
            StringTranslator.getInstance(activity).localizedStringForKey(
                R.string.task_code_prompt,
                "task_code_prompt",
                null
            )
        }"""
        orText.text = StringTranslator.getInstance(activity).localizedStringForKey(
            R.string.join_or_label,
            "join_or_label",
            null
        )
        skipButton.text = StringTranslator.getInstance(activity).localizedStringForKey(
            R.string.task_code_prompt_skip,
            "task_code_prompt_skip",
            null
        )
        // When skipping is disabled, GONE hides the "or" label and the skip button and frees their
        // space in the layout.
        val skipping: Boolean = mGameManager.currentGame.checkpointsSkipEnabled
        if (skipping) {
            skipView.visibility = View.VISIBLE
        } else {
            skipView.visibility = View.GONE
        }
    }

    fun submitCode() {
        val taskId = arguments?.getInt("taskId")
        if (taskId == null) {
            dismissDisplay()
        }
        val task = TaskManager.getTaskForServerId(activity, taskId!!)
        // With a maximum length of 4, typing 1234 for a task whose code is "1234" goes to
        // didEnterCodeForTask and the field keeps its text; typing 1235 clears the field.
        if (code.length > 0 && task.code == code) {
            if (parentFragment is TaskGroupsFragment) {
                (parentFragment as TaskGroupsFragment).didEnterCodeForTask(task)
            } else if (activity is MainMenuActivity) {
                (activity as MainMenuActivity).didEnterCodeForTask(task)
            }
        } else {
            rejectCode()
        }
    }

    private fun rejectCode() {
        // Same reset wrapping as in onHiddenChanged, so the user can retype at once without the
        // empty field being submitted.
        reset = true
        txtPinEntry.setText(null)
        reset = false
    }

    private fun dismissDisplay() {
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // Hide the keyboard using the window token of the currently focused view, if any
        val binder: IBinder? = activity?.currentFocus?.windowToken
        // The keyboard is hidden before the host is asked to dismiss this display.
        imm.hideSoftInputFromWindow(binder, 0)
        if (parentFragment is TaskGroupsFragment) {
            (parentFragment as TaskGroupsFragment).dismissTaskCodeEntryDisplay()
        } else if (activity is MainMenuActivity) {
            (activity as MainMenuActivity).dismissTaskCodeEntryDisplay()
        }
    }
}
