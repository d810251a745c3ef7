/*
 * Supplies rows for a list widget from a list of tribes. Each row shows the tribe's name beside a
 * swatch coloured from the tribe's hex colour.
 */
package uk.co.ixbeza.app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import uk.co.ixbeza.app.R
import uk.co.ixbeza.app.data.db.models.Tribe

class TribeSelectAdapter(context: Context, private val tribes: ArrayList<Tribe>) :
    BaseAdapter() {

    private val inflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A fresh row is inflated on every call, and convertView is not reused.
        val view = inflater.inflate(R.layout.tribe_select_list_item, parent, false)

        val tribe = getItem(position)

        view.findViewById<TextView>(R.id.tribeName).text = tribe.name
        // The swatch colour comes from the tribe's hexToColor(); a malformed colour leaves it unset.
        try {
            view.findViewById<View>(R.id.tribeColour)
                .setBackgroundColor(tribe.hexToColor())
        } catch (e: IllegalArgumentException) {
            // Either failure only prints the trace, and the row is still returned with its name
            // set.
            e.printStackTrace()
        } catch (e: StringIndexOutOfBoundsException) {
            e.printStackTrace()
        }

        return view
    }

    override fun getItem(position: Int): Tribe {
        return tribes[position]
    }

    /**
     * The position serves as the id.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return tribes.size
    }
}
