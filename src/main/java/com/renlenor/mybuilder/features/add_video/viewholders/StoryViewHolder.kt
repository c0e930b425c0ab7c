/*
 * Caches the image view and three text views of one story row, so a RecyclerView adapter does
 * these lookups once per inflated view rather than on every bind.
 */
package com.renlenor.mybuilder.features.add_video.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renlenor.mybuilder.R
import com.renlenor.mybuilder.ui.widgets.ColoredText

class StoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val image: ImageView = view.findViewById(R.id.image)
    val type: TextView = view.findViewById<ColoredText>(R.id.type)
    val content: TextView = view.findViewById<ColoredText>(R.id.content)
    val length: TextView = view.findViewById<ColoredText>(R.id.length)
}
