package com.renlenor.mybuilder.features.news_feed.data

/**
 * A message as a row of the news feed.
 */
class MessageItem(val message: Message) {

    val type: String?
        get() = message.type

    val detailId: String?
        get() = message.detailId

    val trigger: String?
        get() = message.trigger

    val isReminder: Boolean
        get() = message.reminder

    companion object {
        /**
         * A contact opened or answered media the user shared.
         */
        const val TYPE_INTERACTION = "interaction"
        /**
         * New media to share.
         */
        const val TYPE_ASSET = "asset"
        /**
         * News of a contact, such as a sample request.
         */
        const val TYPE_CONTACT = "contact"
        /**
         * A notification about the media its trigger names.
         */
        const val TYPE_NOTIFICATION = "notification"
    }
}
