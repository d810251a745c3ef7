/*
 * Lists the current game's tasks whose share code has been unlocked, in a ListView fed by a
 * TaskCodesAdapter. setupUI rebuilds the task list and a fresh adapter from the GameManager's
 * current game when the view is created and each time the fragment is shown again. Dismissal is
 * forwarded only to a parent SettingsFragment.
 */
package uk.co.ixbeza.app.ui.join

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView

import androidx.fragment.app.Fragment

import uk.co.ixbeza.app.R
import uk.co.ixbeza.app.adapters.TaskCodesAdapter
import uk.co.ixbeza.app.data.db.models.Task
import uk.co.ixbeza.app.managers.GameManager
import uk.co.ixbeza.app.ui.navdraweroptions.SettingsFragment

class TaskCodesFragment : Fragment() {

    lateinit var listView: ListView
    lateinit var taskCodeAdapter: TaskCodesAdapter
    lateinit var mGameManager: GameManager
    lateinit var tasks: ArrayList<Task>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.fragment_task_codes, container, false)

        listView = view.findViewById(R.id.taskListView)

        setupUI()

        // With any parent other than a SettingsFragment, pressing this button has no effect.
        view.findViewById<Button>(R.id.dismissButton).setOnClickListener {
            val parentFragment = this.parentFragment
            if (parentFragment is SettingsFragment) {
                parentFragment.dismissTaskCodeDisplay()
            }
        }

        return view
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            setupUI()
        }
    }

    private fun setupUI() {
        // The manager is fetched here rather than in onCreate, so it is assigned before every
        // rebuild.
        mGameManager = GameManager.getInstance(activity as Context)

        // A new list on each call keeps tasks from being added twice across repeated calls.
        tasks = ArrayList()
        for (taskGroup in mGameManager.currentGame.taskGroups) {
            for (task in taskGroup.tasks) {
                val code = task.code
                // A task is listed only when its code is non-null and non-empty and its first step
                // is completed, so an empty code or an unfinished first step leaves it out.
                if (code != null && code.isNotEmpty() && task.steps[0].isCompleted) {
                    tasks.add(task)
                }
            }
        }
        taskCodeAdapter = TaskCodesAdapter(
            requireActivity(),
            tasks
        )

        listView.adapter = taskCodeAdapter
        taskCodeAdapter.notifyDataSetChanged()
    }

}
