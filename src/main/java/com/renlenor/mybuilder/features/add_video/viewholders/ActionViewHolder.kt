/*
 * Caches the text and image views of one action row, so an adapter looks them up once per view
 * instead of on each bind.
 */
package com.renlenor.mybuilder.features.add_video.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renlenor.mybuilder.R
import com.renlenor.mybuilder.ui.widgets.ColoredText

class ActionViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val text: TextView = view.findViewById<ColoredText>(R.id.text)
    val image: ImageView = view.findViewById(R.id.image)
}
