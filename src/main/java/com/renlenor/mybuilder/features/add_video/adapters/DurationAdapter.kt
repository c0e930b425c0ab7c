/*
 * Offers duration choices sized to the video's duration and keeps one choice highlighted.
 * getItemCount decides how many choices fit, and getItemViewType maps each adapter position onto a
 * fixed choice constant, which binding, highlighting and clicks all work with. A click or
 * setDuration changes selected and redraws every row so the highlight moves.
 */
package com.renlenor.mybuilder.features.add_video.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.renlenor.mybuilder.R
import com.renlenor.mybuilder.data.managers.LocalizationManager
import com.renlenor.mybuilder.data.managers.ThemeManager
import com.renlenor.mybuilder.features.add_video.viewholders.DurationViewHolder
import com.renlenor.mybuilder.interfaces.ItemClickListener

class DurationAdapter(private val listener: ItemClickListener.OnOneClickListener<Int>, val duration: Int) : RecyclerView.Adapter<DurationViewHolder>() {

    /**
     * Holds a type constant, not a position, and starts on REMAINDER.
     */
    var selected: Int = REMAINDER

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DurationViewHolder {
        return DurationViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_list_duration, parent, false))
    }

    override fun onBindViewHolder(holder: DurationViewHolder, position: Int) {
        when (getItemViewType(position)) {
            REMAINDER -> holder.button.text = LocalizationManager.translate(holder.itemView.context.getString(R.string.remainder))
            ALL_VIDEO -> holder.button.text = LocalizationManager.translate(holder.itemView.context.getString(R.string.all_video))
            SECONDS_20 -> holder.button.text = LocalizationManager.translate(holder.itemView.context.getString(R.string.seconds)).replace("TIME_LENGTH", "20")
            SECONDS_10 -> holder.button.text = LocalizationManager.translate(holder.itemView.context.getString(R.string.seconds)).replace("TIME_LENGTH", "10")
            SECONDS_5 -> holder.button.text = LocalizationManager.translate(holder.itemView.context.getString(R.string.seconds)).replace("TIME_LENGTH", "5")
        }
        // The comparison is made on the type, so the highlight lands on the right choice even when
        // positions are shifted.
        if (getItemViewType(holder.adapterPosition) == selected) holder.button.setColor(ThemeManager.ACCENT_COLOR())
        else holder.button.setColor("#929292")
        holder.button.setOnClickListener {
            // selected holds the duration type, not the adapter position
            selected = getItemViewType(holder.adapterPosition)
            listener.onItemClicked(selected)
            // Every row is rebound so the previously selected button goes back to gray.
            notifyDataSetChanged()
        }
    }

    /**
     * Changes the highlight from outside without calling the listener.
     */
    fun setDuration(type: Int) {
        selected = type
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return when {
            // A duration of 20000 or more shows all five choices, 10000 to 19999 shows four, and
            // anything smaller shows three.
            duration >= 20000L -> 5
            duration >= 10000L -> 4
            else -> 3
        }
    }

    override fun getItemViewType(position: Int): Int {
        var type = position
        // With 4 items, positions 2 and 3 become SECONDS_10 and SECONDS_5, so SECONDS_20 is
        // dropped. With 3 items, position 2 becomes SECONDS_5. REMAINDER and ALL_VIDEO always stay
        // at positions 0 and 1.
        when(itemCount) {
            3 -> if (type > 1) type += 2
            4 -> if (type > 1) type += 1
        }
        return type
    }

    companion object {
        const val REMAINDER = 0
        const val ALL_VIDEO = 1
        const val SECONDS_20 = 2
        const val SECONDS_10 = 3
        const val SECONDS_5 = 4
    }
}
