package com.renlenor.mybuilder.features.news_feed.networks

import android.content.Intent
import android.net.Uri
import android.text.format.DateUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes

import com.renlenor.mybuilder.R
import com.squareup.picasso.Picasso

/**
 * A post with the network's icon, the account, its age, its text and its picture; a tap opens the
 * post.
 */
class DefaultSocialFeedItem(
    private val accountName: String,
    @DrawableRes private val icon: Int,
    private val text: String?,
    override val link: String,
    private val imageUrl: String?,
    override val timeMillis: Long
) : SocialFeedItem {

    override val layoutRes: Int
        get() = R.layout.list_item_social_feed

    override fun bind(view: View) {
        view.findViewById<ImageView>(R.id.social_icon).setImageResource(icon)
        view.findViewById<TextView>(R.id.social_account).text = accountName
        view.findViewById<TextView>(R.id.social_time).text = DateUtils.getRelativeTimeSpanString(timeMillis)
        view.findViewById<TextView>(R.id.social_text).text = text
        // A null address clears a picture left by a recycled row.
        Picasso.get().load(imageUrl).into(view.findViewById<ImageView>(R.id.social_image))
        view.setOnClickListener { it.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link))) }
    }
}
