/*
 * Shows photo-wall responses as rounded, centre-cropped images and reports taps to one registered
 * listener. Each bind loads the image from PHOTOS_URL joined to the response's s3Key, then
 * installs a click handler that passes the uploader's name and that same URL to the listener.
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

class PhotoWallFeaturedAdapter(
    private val responses: ArrayList<PhotoWallData.PhotoWallResponse>,
    context: Context
) :
    RecyclerView.Adapter<PhotoWallFeaturedAdapter.CustomViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Null until addItemClickListener is called, so taps before then do nothing. It is read at tap
     * time, so a listener added after binding still gets clicks.
     */
    private var mItemClickListener: ItemClickListener? = null

    inner class CustomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var responseIv: ImageView = itemView.findViewById(R.id.responseImage)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val view = inflater.inflate(R.layout.photo_wall_featured_photo, parent, false)
        return CustomViewHolder(view)
    }

    interface ItemClickListener {
        fun onItemClick(username: String?, imagePath: String)
    }

    fun addItemClickListener(listener: ItemClickListener) {
        mItemClickListener = listener
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        val response = responses[position]
        // Corner radius of 8 px, with no margin.
        val transformation = RoundedCornersTransformation(8, 0)


        // fit() waits until the ImageView is measured and sizes the request to it. centerCrop then
        // fills the view and trims the overflow.
        Picasso.get()
            .load(BuildConfig.PHOTOS_URL + response.s3Key)
            .transform(transformation)
            .fit()
            .centerCrop()
            .into(holder.responseIv)

        // Replaced on every bind, so a recycled view reports only the response it now shows.
        holder.responseIv.setOnClickListener {
            mItemClickListener?.onItemClick(
                response.gameUser?.name,
                BuildConfig.PHOTOS_URL + response.s3Key
            )
        }
    }

    override fun getItemCount(): Int {
        return responses.size
    }
}
