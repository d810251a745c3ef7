/*
 * Shows one task's responses as a row of images, with a loading spinner in place of any response
 * that has no serverID yet. getItemViewType picks the row kind, and onCreateViewHolder inflates
 * the photo layout for type 0 and the progress layout otherwise. onBindViewHolder fills only photo
 * rows. A tap on a photo passes the uploader's name, the task's name and the image URL to the
 * registered listener.
 */
package uk.co.ixbeza.app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation
import uk.co.ixbeza.app.BuildConfig
import uk.co.ixbeza.app.R
import uk.co.ixbeza.app.data.network.models.PhotoWallData

class PhotoWallResponseAdapter(
    context: Context, val responses: ArrayList<PhotoWallData.PhotoWallResponse>,
    private val task: PhotoWallData.PhotoWallTask
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    inner class CustomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var responseIv: ImageView = itemView.findViewById(R.id.responseImage)
    }

    class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder
        /**
         * Any view type other than 0 gets the loading layout.
         */
        if (viewType == 0){
            val view = inflater.inflate(R.layout.photo_wall_single_photo, parent, false)
            holder = CustomViewHolder(view)
        } else {
            val view = inflater.inflate(R.layout.progress_loading, parent, false)
            holder = LoadingViewHolder(view)
        }
        return holder
    }

    interface ItemClickListener {
        fun onItemClick(username: String?, task: String?, imagePath: String)
    }

    /**
     * Null until addItemClickListener is called, so taps before then are dropped.
     */
    private var mItemClickListener: ItemClickListener? = null

    fun addItemClickListener(listener: ItemClickListener) {
        mItemClickListener = listener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Loading rows have nothing to bind.
        if (holder.itemViewType == 0) {
            val holder = holder as CustomViewHolder
            val response = responses[position]

            val transformation = RoundedCornersTransformation(8, 0)
            // The URL is PHOTOS_URL with s3Key appended and no separator added. The same string is
            // handed to the listener on tap.
            Picasso.get()
                .load(BuildConfig.PHOTOS_URL + response.s3Key)
                .transform(transformation)
                .fit()
                .centerCrop()
                .into(holder.responseIv)

            // Set again on each bind, so a recycled view reports the response it currently shows.
            holder.responseIv.setOnClickListener {
                mItemClickListener?.onItemClick(
                    response.gameUser?.name, task.name,
                    BuildConfig.PHOTOS_URL + response.s3Key
                )
            }
        }
    }

    override fun getItemCount(): Int {
        return responses.size
    }

    // Items without a server ID are loading placeholders
    override fun getItemViewType(position: Int): Int {
        // Checked per position, so a placeholder that later gains a serverID becomes a photo row
        // once it is rebound.
        return if (responses[position].serverID == null) {
            1
        } else 0
    }

}
