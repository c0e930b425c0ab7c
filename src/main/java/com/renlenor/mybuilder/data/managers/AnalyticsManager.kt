/*
 * Sends Firebase Analytics events for user actions: asset likes, downloads, previews and views,
 * video watch lengths, swipes, searches, banner and business-link taps, contact-details and
 * contacts-sync choices, and settings taps. Each public entry point builds a Bundle of string
 * parameters and logs it under a fixed event name through the one FirebaseAnalytics instance the
 * object holds. Asset events go through logAsset, which writes id, title and type from an
 * AssetGeneric. Grouped actions such as settings or contact details share one event name and
 * differ only in their "value" parameter.
 */
package com.renlenor.mybuilder.data.managers

import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics
import com.renlenor.mybuilder.App
import com.renlenor.mybuilder.data.local.AssetGeneric
import com.renlenor.mybuilder.data.remote.Asset
import com.renlenor.mybuilder.features.samples.data.Sample

object AnalyticsManager {

    /**
     * Read once, when the object is first used, so App.instance must already hold its analytics
     * instance by then.
     */
    private var firebaseAnalytics: FirebaseAnalytics = App.instance.firebaseAnalytics

    fun likeAsset(asset: Asset) {
        logAsset(AssetGeneric(asset), "asset_like")
    }

    /**
     * The Sample is recast as an Asset with the fixed type "myship_asset", so its like event
     * carries the same id, title and type keys as a remote asset's; viewSample does the same.
     */
    fun likeAsset(sample: Sample) {
        val asset = Asset()
        asset.id = sample.id
        asset.title = sample.title
        asset.type = "myship_asset"
        logAsset(AssetGeneric(asset), "asset_like")
    }

    fun downloadAsset(asset: Asset) {
        logAsset(AssetGeneric(asset), "asset_download")
    }

    fun previewAsset(asset: Asset) {
        logAsset(AssetGeneric(asset), "asset_preview")
    }

    /**
     * Unlike likeAsset(Sample) and viewSample, this wraps the Sample in AssetGeneric directly, so
     * the type parameter comes from AssetGeneric and not from the fixed "myship_asset".
     */
    fun previewAsset(asset: Sample) {
        logAsset(AssetGeneric(asset), "asset_preview")
    }

    fun viewAsset(asset: AssetGeneric?) {
        logAsset(asset, "asset_view")
    }

    fun viewSample(sample: Sample) {
        val asset = Asset()
        asset.id = sample.id
        asset.title = sample.title
        asset.type = "myship_asset"

        logAsset(AssetGeneric(asset), "asset_view")
    }

    /**
     * A null asset logs nothing; otherwise the event is named by type and carries id, title and
     * type, e.g. downloadAsset logs "asset_download" with those three keys.
     */
    private fun logAsset(asset: AssetGeneric?, type: String) {
        if (asset != null) {
            val bundle = Bundle()
            bundle.putString("id", asset.id)
            bundle.putString("title", asset.title)
            bundle.putString("type", asset.type)
            firebaseAnalytics.logEvent(type, bundle)
        }
    }

    /**
     * Both lengths are passed as strings, under the keys total_length and watched_length.
     */
    fun logVideo(id: String, title: String, total: String, watched: String) {
        val bundle = Bundle()
        bundle.putString("id", id)
        bundle.putString("title", title)
        bundle.putString("total_length", total)
        bundle.putString("watched_length", watched)
        firebaseAnalytics.logEvent("video_watched", bundle)
    }

    fun swipeOnSwipe(type: String) {
        swipe(type, "swipe_on_swipe")
    }

    fun swipeOnListing(type: String) {
        swipe(type, "swipe_on_listing")
    }

    fun swipeOnDetails(type: String) {
        swipe(type, "swipe_on_details")
    }

    /**
     * The second argument is the event name and the first becomes "value", e.g.
     * swipeOnListing("x") logs "swipe_on_listing" with value "x".
     */
    fun swipe(type: String, swipe: String) {
        val bundle = Bundle()
        bundle.putString("value", type)
        firebaseAnalytics.logEvent(swipe, bundle)
    }

    fun topSearch() {
        // Logged with no parameters at all.
        firebaseAnalytics.logEvent("top_search", null)
    }

    fun viewAll(type: String) {
        val bundle = Bundle()
        bundle.putString("type", type)
        firebaseAnalytics.logEvent("view_all", bundle)
    }

    fun bannerClick(id: String, title: String) {
        val bundle = Bundle()
        bundle.putString("id", id)
        bundle.putString("title", title)
        firebaseAnalytics.logEvent("banner_click", bundle)
    }

    // Contact details
    fun contactShareMedia() {
        logContactDetails("share_media")
    }

    fun contactCampaigns() {
        logContactDetails("campaigns")
    }

    fun contactFeed() {
        logContactDetails("feed")
    }

    fun contactEdit() {
        logContactDetails("edit_contact")
    }

    fun contactShare() {
        logContactDetails("share_contact")
    }

    /**
     * All five contact helpers above share the event "contact_details" and differ only by "value".
     */
    fun logContactDetails(type: String) {
        val bundle = Bundle()
        bundle.putString("value", type)
        firebaseAnalytics.logEvent("contact_details", bundle)
    }

    fun businessLinkOpen(tile: String, title: String) {
        val bundle = Bundle()
        bundle.putString("tile", tile)
        bundle.putString("title", title)
        firebaseAnalytics.logEvent("business_link_open", bundle)
    }

    //contacts_sync
    fun contactsSyncAll() {
        logContactsSync("contacts_sync_all")
    }

    fun contactsSyncSelect() {
        logContactsSync("contacts_sync_select")
    }

    fun contactsSyncNone() {
        logContactsSync("contacts_sync_none")
    }

    /**
     * The distributor id from UserManager is added next to the chosen option.
     */
    fun logContactsSync(type: String) {
        val bundle = Bundle()
        bundle.putString("value", type)
        bundle.putString("distributor_id", UserManager.getDistributorId())
        firebaseAnalytics.logEvent("contacts_sync", bundle)
    }

    //Settings Click
    fun settingsAccount() {
        settings("account")
    }

    fun settingsMarket() {
        settings("market")
    }

    fun settingsQuickSwipe() {
        settings("quick_swipe")
    }

    fun settingsQuickFeed() {
        settings("quick_feed")
    }

    fun settingsQuickPeople() {
        settings("quick_people")
    }

    fun settingsQuickMyTools() {
        settings("quick_my_tools")
    }

    fun settingsQuickBrightool() {
        settings("quick_brightool")
    }

    fun settingsShareSetup() {
        settings("share_setup")
    }

    fun settingsDisplayOrder() {
        settings("display_order")
    }

    fun settingsHidden() {
        settings("hidden")
    }

    fun settingsNotifications() {
        settings("notifications")
    }

    fun settingsNextStep() {
        settings("next_step")
    }

    fun settingsShareApp() {
        settings("share_app")
    }

    fun settingsSupport() {
        settings("support")
    }

    fun settingsPrivacy() {
        settings("privacy_policy")
    }

    fun settingsClearCache() {
        settings("clear_cache")
    }

    fun settingsTimezone() {
        settings("timezone")
    }

    fun settingsDeleteAccount() {
        settings("delete_account")
    }

    /**
     * Every settings helper above comes here: one "settings_click" event with the tapped item in
     * "value", e.g. settingsPrivacy sends "privacy_policy".
     */
    fun settings(type: String) {
        val bundle = Bundle()
        bundle.putString("value", type)
        firebaseAnalytics.logEvent("settings_click", bundle)
    }
}
