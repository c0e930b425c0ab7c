/*
 * Holds a row's item_number text view and appends its text in quotes to the default toString.
 */
package com.renlenor.mybuilder.features.add_video.viewholders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renlenor.mybuilder.R

class VideoViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
    val mLengthView: TextView?

    init {
        // Nullable because the inflated layout may lack item_number.
        mLengthView = mView.findViewById(R.id.item_number)
    }

    override fun toString(): String {
        return super.toString() + " '" + mLengthView?.text + "'"
    }
}
