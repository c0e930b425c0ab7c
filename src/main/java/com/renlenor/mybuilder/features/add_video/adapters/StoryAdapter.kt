/*
 * Shows the call-to-actions already placed on a video, ordered by start time, and passes the
 * tapped one to the listener. setData sorts and replaces the list, and each bound row keeps its
 * CallToAction in the view tag for the shared click listener to read back. A row shows the type's
 * image and label, the content, and a length line built from the duration label and the start and
 * end times.
 */
package com.renlenor.mybuilder.features.add_video.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.renlenor.mybuilder.R
import com.renlenor.mybuilder.data.managers.LocalizationManager
import com.renlenor.mybuilder.features.add_video.ActionsFragment
import com.renlenor.mybuilder.features.add_video.ActionsFragment.CallToAction
import com.renlenor.mybuilder.features.add_video.viewholders.StoryViewHolder
import com.renlenor.mybuilder.interfaces.ItemClickListener
import com.renlenor.mybuilder.utils.LocalizationUtils

class StoryAdapter(private val listener: ItemClickListener.OnOneClickListener<CallToAction>) : RecyclerView.Adapter<StoryViewHolder>() {
    /**
     * Empty until setData is called, so the list shows no rows before then.
     */
    private var callToActions: List<CallToAction> = ArrayList<CallToAction>()

    private val onClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            listener.onItemClicked(v.tag as CallToAction)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoryViewHolder {
        return StoryViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_list_story, parent, false))
    }

    override fun onBindViewHolder(holder: StoryViewHolder, position: Int) {
        // The position indexes the sorted list, so rows appear in start-time order rather than in
        // the caller's order.
        val callToAction: CallToAction = callToActions.get(position)
        holder.image.setImageResource(ActionsFragment.getCallToActionImage(callToAction.type))
        holder.image.setBackgroundResource(ActionsFragment.getCallToActionBackgroundGray())
        holder.content.text = callToAction.content
        holder.type.text = LocalizationManager.translate(holder.itemView.context.getString(CallToAction.getTypeText(callToAction.type)))
        val timeStart: String = LocalizationUtils.getFormattedTimeMinutesSeconds(callToAction.startTime)
        val timeEnd: String = LocalizationUtils.getFormattedTimeMinutesSeconds(callToAction.endTime)
        // When durationSecondsText is "10", the label's TIME_LENGTH placeholder becomes 10. When
        // it is empty, time is empty and the line starts with a space before the parenthesised
        // times.
        val time = if (callToAction.durationSecondsText.isNotEmpty()) LocalizationManager.translate(holder.itemView.context.getString(callToAction.durationText)).replace("TIME_LENGTH", callToAction.durationSecondsText) else callToAction.durationSecondsText
        val lengthText = "$time ($timeStart-$timeEnd)"
        holder.length.text = lengthText
        // The whole CallToAction is tagged, so a click hands the listener the object itself rather
        // than its index.
        holder.itemView.tag = callToAction
        holder.itemView.setOnClickListener(onClickListener)
    }

    override fun getItemCount(): Int {
        return callToActions.size
    }

    fun setData(actions: List<CallToAction>) {
        // sortedBy returns a new list and is stable, so the caller's list is not kept and entries
        // with equal start times keep their input order.
        this.callToActions = actions.sortedBy { it.startTime }
        notifyDataSetChanged()
    }

}
