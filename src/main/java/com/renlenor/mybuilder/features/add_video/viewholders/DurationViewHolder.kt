/*
 * Caches one row's button view, so an adapter looks it up once instead of on each bind.
 */
package com.renlenor.mybuilder.features.add_video.viewholders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.renlenor.mybuilder.R
import com.renlenor.mybuilder.ui.widgets.TapMaterialButton

class DurationViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val button: TapMaterialButton = view.findViewById(R.id.button)

}
