/*
 * Shows or hides a row's selection overlay through setChecked.
 */
package com.renlenor.mybuilder.features.add_video.viewholders

import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.renlenor.mybuilder.R
import com.renlenor.mybuilder.extensions.gone
import com.renlenor.mybuilder.extensions.show

class ThumbnailViewHolder(val mView: View) : RecyclerView.ViewHolder(mView){


    /**
     * Looks up rlSelectedContainer again on each call rather than caching it; a checked row shows
     * the overlay and an unchecked row removes it from layout.
     */
    fun setChecked(isChecked: Boolean) {
        if (isChecked) {
            mView.findViewById<RelativeLayout>(R.id.rlSelectedContainer).show()
        } else {
            mView.findViewById<RelativeLayout>(R.id.rlSelectedContainer).gone()
        }

    }
}
