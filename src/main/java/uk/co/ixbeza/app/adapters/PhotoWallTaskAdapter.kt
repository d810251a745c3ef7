/*
 * Shows one row per photo-wall task: a heading, then a horizontal list of that task's responses
 * that loads more pages as it scrolls. Each bind builds a new PhotoWallResponseAdapter over the
 * task's responses list. It also builds a scroll listener that asks the fragment for the task's
 * next page. loadMoreData then clears the loading flag and redraws the inner list. Photo taps pass
 * from the inner adapter through this one to its own listener.
 */
package uk.co.ixbeza.app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import uk.co.ixbeza.app.R
import uk.co.ixbeza.app.data.network.models.PhotoWallData
import uk.co.ixbeza.app.ui.navdraweroptions.PhotoWallFragment
import uk.co.ixbeza.app.utils.OnLoadMoreListener
import uk.co.ixbeza.app.utils.RecyclerViewLoadMoreScroll
import uk.co.ixbeza.app.utils.StringTranslator

class PhotoWallTaskAdapter(
    private var tasks: ArrayList<PhotoWallData.PhotoWallTask>,
    private val context: Context,
    private val photoWallFragment: PhotoWallFragment
) :
    RecyclerView.Adapter<PhotoWallTaskAdapter.ViewHolder>(),
    PhotoWallResponseAdapter.ItemClickListener {

    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var recyclerView: RecyclerView = itemView.findViewById(R.id.responsesRv)
        var tvHeading: TextView = itemView.findViewById(R.id.taskNameTv)
        lateinit var scrollListener: RecyclerViewLoadMoreScroll
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = layoutInflater.inflate(R.layout.photo_wall_single_task, parent, false)
        return ViewHolder(view)
    }

    interface ItemClickListener {
        fun onItemClick(username: String?, task: String?, imagePath: String)
    }

    private var mItemClickListener: ItemClickListener? = null

    fun addItemClickListener(listener: ItemClickListener) {
        mItemClickListener = listener
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The inner adapter holds the task's responses list itself, so items added to that list
        // appear once it is notified. A null responses list throws here.
        val adapter =
            PhotoWallResponseAdapter(
                context,
                tasks[position].responses!!,
                tasks[position]
            )
        adapter.addItemClickListener(this)
        holder.recyclerView.adapter = adapter

        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        holder.recyclerView.layoutManager = layoutManager
        holder.recyclerView.setHasFixedSize(true)

        val scrollListener = RecyclerViewLoadMoreScroll(layoutManager)
        scrollListener.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                // The position is read when the scroll fires, not captured at bind time. For a
                // task on page 2 this requests page 3, and the holder is passed along so
                // loadMoreData can find it.
                photoWallFragment.getNextPageDataForTask(
                    tasks[holder.adapterPosition],
                    tasks[holder.adapterPosition].page + 1,
                    holder.adapterPosition,
                    holder
                )
            }
        })
        // Without this, a recycled holder would keep the previous task's listener and load pages
        // for both tasks.
        holder.recyclerView.clearOnScrollListeners()
        holder.recyclerView.addOnScrollListener(scrollListener)

        // Kept so loadMoreData can reset it. The field is lateinit, so calling loadMoreData on an
        // unbound holder throws.
        holder.scrollListener = scrollListener

        val name =
            "${StringTranslator.getInstance(context)
                .localizedStringForKey(R.string.photo_wall_task_prefix, "photo_wall_task_prefix", null)} ${tasks[position].name}"
        holder.tvHeading.text = name
    }

    override fun getItemCount(): Int {
        return tasks.size
    }

    override fun onItemClick(username: String?, task: String?, imagePath: String) {
        mItemClickListener?.onItemClick(username, task, imagePath)
    }

    fun loadMoreData(responses: ArrayList<PhotoWallData.PhotoWallResponse>, holder: ViewHolder) {
        val adapter = holder.recyclerView.adapter as PhotoWallResponseAdapter
        // Clears the loading state so a further scroll can request the next page. The new
        // responses must already be in the list the inner adapter holds.
        holder.scrollListener.setLoaded()
        adapter.notifyDataSetChanged()
    }
}
