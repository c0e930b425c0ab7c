/*
 * Shows video files as a grid of thumbnail tiles with their length, and passes the tapped Video to
 * the callback. When the list is empty, it shows a fixed number of grey placeholder tiles of a
 * separate view type. Tile height is set once per created holder from the screen width, and data
 * changes go through setData.
 */
package com.renlenor.mybuilder.features.add_video.adapters

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.renlenor.mybuilder.R
import com.renlenor.mybuilder.data.managers.ThemeManager
import com.renlenor.mybuilder.features.add_video.models.Video
import com.renlenor.mybuilder.features.add_video.viewholders.VideoViewHolder
import com.renlenor.mybuilder.interfaces.ItemClickListener
import com.renlenor.mybuilder.utils.Utils

import java.io.File

class VideoAdapter(private var mValues: List<Video>, private val listener: ItemClickListener.OnOneClickListener<Video>) : RecyclerView.Adapter<VideoViewHolder>() {

    companion object {
        const val EMPTY = 0
        const val NORMAL = 1
        /**
         * Number of placeholder tiles reported by getItemCount while the list is empty.
         */
        const val EMPTY_TILES = 12
    }

    private val mOnClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            listener.onItemClicked(view.tag as Video)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        // The layout follows the view type from getItemViewType, so empty tiles get their own
        // layout.
        val holder = VideoViewHolder(LayoutInflater.from(parent.context).inflate(if (viewType == NORMAL) R.layout.item_list_video else R.layout.item_list_video_empty, parent, false))

        val windowManager = parent.context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
        windowManager?.let {
            val display = it.defaultDisplay
            val metrics = DisplayMetrics()
            display.getMetrics(metrics)

            // 16:9 tile height for a two-column grid
            val itemParams = holder.itemView.layoutParams as GridLayoutManager.LayoutParams
            // For example, a width of 1080 pixels with dpToPx(12) at 36 gives (540 - 36) * 9 / 16
            // = 283 after integer division. The cast needs a GridLayoutManager on the
            // RecyclerView, and the height is left unchanged when no WindowManager is found.
            itemParams.height = (metrics.widthPixels / 2 - Utils.dpToPx(12)) * 9 / 16
            holder.itemView.layoutParams = itemParams
        }

        return holder
    }

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        // Returning early here is needed because the empty state reports 12 items, and indexing an
        // empty list would throw.
        if (mValues.isEmpty()) {
            holder.itemView.findViewById<ImageView>(R.id.image).setBackgroundColor(Color.parseColor(if (ThemeManager.isDarkTheme()) "#222222" else "#F6F6F7"))
            holder.itemView.findViewById<ImageView>(R.id.image).setColorFilter(Color.parseColor("#929292"))
            return
        }

        val item = mValues[position]
        // The length text is skipped when the holder has no length view.
        holder.mLengthView?.text = item.length

        Glide.with(holder.itemView.context)
                .load(Uri.fromFile(File(item.path)))
                .apply(RequestOptions().placeholder(R.drawable.background_gradient))
                .into(holder.itemView.findViewById<ImageView>(R.id.image))

        with(holder.mView) {
            tag = item
            setOnClickListener(mOnClickListener)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The type depends only on whether the list is empty, so every row in a pass shares one
        // type.
        return if (!mValues.isEmpty()) NORMAL else EMPTY
    }

    override fun getItemCount(): Int {
        // An empty list still yields EMPTY_TILES rows so the grid keeps its shape.
        return if (mValues.isEmpty()) EMPTY_TILES else mValues.size
    }

    fun setData(items: java.util.ArrayList<Video>) {
        // The list is copied, and notifyDataSetChanged rebinds all rows, which also covers
        // switching between the empty and normal states.
        mValues = ArrayList(items)
        notifyDataSetChanged()
    }
}
