/*
 * Supplies rows for a list widget from a list of tasks. Each row shows the task name, a localized
 * checkpoint-code prefix and the task's code in upper case.
 */
package uk.co.ixbeza.app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import uk.co.ixbeza.app.R
import uk.co.ixbeza.app.data.db.models.Task
import uk.co.ixbeza.app.utils.StringTranslator
import java.util.Locale

class TaskCodesAdapter(private val context: Context, private val tasks: ArrayList<Task>) :
    BaseAdapter() {

    private val inflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A fresh row is inflated on every call, and convertView is not reused.
        val view = inflater.inflate(R.layout.task_code_list_item, parent, false)

        val task = getItem(position)

        view.findViewById<TextView>(R.id.taskName).text = task.name
        view.findViewById<TextView>(R.id.codePrefixTv).text =
            StringTranslator.getInstance(context)
                .localizedStringForKey(R.string.checkpoint_code_prefix, "checkpoint_code_prefix", null)

        // Uses the device's default locale, so "ab12" becomes "AB12". Letters such as "i" can map
        // differently under some locales.
        view.findViewById<TextView>(R.id.codeTv).text =
            task.code.uppercase(Locale.getDefault())

        return view
    }

    override fun getItem(position: Int): Task {
        return tasks[position]
    }

    /**
     * The position serves as the row id, so ids follow list order rather than the task.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return tasks.size
    }
}
