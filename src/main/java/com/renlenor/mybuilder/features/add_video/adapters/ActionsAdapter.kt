/*
 * Lists the call-to-action types as tappable rows and reports the chosen type index to the
 * listener. Each bound row stores its type index in the view tag, and the shared click listener
 * reads that tag back, so the listener receives a type and not an adapter position. When usMarket
 * is false the PHONE type is hidden: the row count drops by one and positions are remapped around
 * it.
 */
package com.renlenor.mybuilder.features.add_video.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.renlenor.mybuilder.R
import com.renlenor.mybuilder.data.managers.LocalizationManager
import com.renlenor.mybuilder.features.add_video.ActionsFragment
import com.renlenor.mybuilder.features.add_video.viewholders.ActionViewHolder
import com.renlenor.mybuilder.interfaces.ItemClickListener

class ActionsAdapter(private val listener: ItemClickListener.OnOneClickListener<Int>, val usMarket: Boolean = true) : RecyclerView.Adapter<ActionViewHolder>() {

    private val onClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            listener.onItemClicked(v.tag as Int)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActionViewHolder {
        return ActionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_list_action, parent, false))
    }

    override fun onBindViewHolder(holder: ActionViewHolder, originalPosition: Int) {
        // Outside the US market the action at index 2 is skipped, so later positions shift by one
        val position = if (!usMarket && originalPosition >= PHONE) originalPosition + 1 else originalPosition
        holder.image.setImageResource(ActionsFragment.getCallToActionImage(position))
        holder.image.setBackgroundResource(ActionsFragment.getCallToActionBackgroundGray())
        holder.text.text = LocalizationManager.translate(holder.itemView.context.getString(ActionsFragment.CallToAction.getTypeText(position)))
        // The tag holds the remapped type, which is the value onClickListener passes on.
        holder.itemView.tag = position
        holder.itemView.setOnClickListener(onClickListener)
    }

    override fun getItemCount(): Int {
        // Outside the US this gives 7 rows, and the remapping in onBindViewHolder covers types 0,
        // 1 and 3 to 7.
        return if (usMarket) CALL_TO_ACTIONS else CALL_TO_ACTIONS-1
    }

    companion object {
        /**
         * These indices are the position values passed to ActionsFragment.getCallToActionImage and
         * CallToAction.getTypeText.
         */
        const val CALL_TO_ACTIONS = 8
        const val WEBSITE = 0
        const val CART = 1
        const val PHONE = 2
        const val EMAIL = 3
        const val FACEBOOK = 4
        const val INSTAGRAM = 5
        const val TWITTER = 6
        const val LINKEDIN = 7
    }

}
