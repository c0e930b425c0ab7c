/*
 * Shows a list of bitmaps as thumbnails, loading each into its row's ImageView with Glide over a
 * gradient placeholder. Each bound row keeps its bitmap as its view tag, and one shared click
 * listener reads that tag back to pass the bitmap to the callback. setData swaps the list and
 * redraws every row.
 */
package com.renlenor.mybuilder.features.add_video.adapters

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.renlenor.mybuilder.R
import com.renlenor.mybuilder.features.add_video.viewholders.ThumbnailViewHolder
import com.renlenor.mybuilder.interfaces.ItemClickListener

class ThumbnailAdapter(private var mValues: List<Bitmap>, private val listener: ItemClickListener.OnOneClickListener<Bitmap>) : RecyclerView.Adapter<ThumbnailViewHolder>() {

    /**
     * One listener instance serves every row; it relies on onBindViewHolder having set the row's
     * tag to a Bitmap.
     */
    private val mOnClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            listener.onItemClicked(view.tag as Bitmap)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbnailViewHolder {
        return ThumbnailViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_list_thumbnail, parent, false))
    }

    override fun onBindViewHolder(holder: ThumbnailViewHolder, position: Int) {
        val item = mValues[position]

        // Only position 0 is set checked and every other row is set unchecked, so a recycled
        // holder never keeps a stale checked state.
        holder.setChecked(position == 0)

        Glide.with(holder.itemView.context)
                .load(item)
                .apply(RequestOptions().placeholder(R.drawable.background_gradient))
                .into(holder.mView.findViewById<ImageView>(R.id.ivThumbnail))

        with(holder.mView) {
            tag = item
            setOnClickListener(mOnClickListener)
        }
    }

    override fun getItemCount(): Int {
        return mValues.size
    }

    fun setData(items: ArrayList<Bitmap>) {
        // The copy keeps later changes to the caller's list out of the adapter until setData is
        // called again.
        mValues = ArrayList(items)
        notifyDataSetChanged()
    }
}
