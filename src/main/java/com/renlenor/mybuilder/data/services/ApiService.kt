/*
 * Describes the app's HTTP API for Retrofit, with one interface method per endpoint. Most paths
 * are relative and resolve against the base URL given when the Retrofit instance is built. A few
 * use absolute URLs to reach the Facebook Graph API, OAuth token hosts and a compliance service.
 * Retrofit builds the requests from the annotations (method, path, query string, form body or
 * multipart parts) and converts each response with the instance's converter. Most methods return
 * RxJava Observable or Single, which send nothing until subscribed. Several endpoints share the
 * SOURCE query constant, and some reads carry Cache-Control request headers.
 */
package com.renlenor.mybuilder.data.services

import com.renlenor.mybuilder.data.remote.AppConfig
import com.renlenor.mybuilder.data.remote.AssetSection
import com.renlenor.mybuilder.data.remote.ContactsWrapper
import com.renlenor.mybuilder.data.remote.OauthToken
import com.renlenor.mybuilder.data.remote.Success
import com.renlenor.mybuilder.data.remote.Translations
import com.renlenor.mybuilder.data.remote.address.CanUserShipStateResponse
import com.renlenor.mybuilder.data.remote.address.ParsedAddress
import com.renlenor.mybuilder.data.remote.address.VerifiedAddressResponse
import com.renlenor.mybuilder.data.remote.assets.AssetDetail
import com.renlenor.mybuilder.data.remote.facebook_compliance.ComplianceResponse
import com.renlenor.mybuilder.data.remote.facebook_graph.GraphResponse
import com.renlenor.mybuilder.data.remote.markets.Markets
import com.renlenor.mybuilder.data.remote.notifications.NotificationTriggers
import com.renlenor.mybuilder.data.remote.notifications.NotificationsWrapper
import com.renlenor.mybuilder.data.remote.quick_launch.QuickLaunchParameters
import com.renlenor.mybuilder.data.remote.user_custom_fields.UserCustomFields
import com.renlenor.mybuilder.data.remote.users.CheckLoginResult
import com.renlenor.mybuilder.data.remote.users.CheckResult
import com.renlenor.mybuilder.features.add_video.models.MetadataJson
import com.renlenor.mybuilder.features.downline_reporting.models.DownlineReportingApiReturn
import com.renlenor.mybuilder.features.downline_reporting.models.TileContainerApiReturn
import com.renlenor.mybuilder.features.downline_reporting.models.qconnect.RankReportExigo
import com.renlenor.mybuilder.features.downline_reporting.models.server.CreateLinkResponse
import com.renlenor.mybuilder.features.drips_campaign.data.DripWrapper
import com.renlenor.mybuilder.features.drips_campaign.data.contacts.drips.Campaigns
import com.renlenor.mybuilder.features.drips_campaign.data.drip_items.DripItemsIndex
import com.renlenor.mybuilder.features.launch_steps.data.launch_step.LaunchContainer
import com.renlenor.mybuilder.features.launch_steps.data.launch_step.RequestStatus
import com.renlenor.mybuilder.features.media_list.data.AssetsContainer
import com.renlenor.mybuilder.features.media_list.data.BannerWrapper
import com.renlenor.mybuilder.features.news_feed.data.FeedInteractions
import com.renlenor.mybuilder.features.news_feed.data.Message
import com.renlenor.mybuilder.features.samples.data.Credits.AllowanceSummaryResponse
import com.renlenor.mybuilder.features.samples.data.DetailedCharges
import com.renlenor.mybuilder.features.samples.data.response.PaymentResponse
import com.renlenor.mybuilder.features.settings.data.SocialSites

import io.reactivex.Observable
import io.reactivex.Single

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Every parameter needs a Retrofit annotation, and Retrofit checks a method's annotations when
 * that method is first used. A new parameter without one, or a mismatched annotation, therefore
 * fails at that first call and not at compile time. Methods sharing a name are ordinary Kotlin
 * overloads, and each builds its own request.
 */
interface ApiService {
    @FormUrlEncoded
    @POST("users/check_login_details.json?$SOURCE")
    fun getLoginDetails(@Field("username") username: String?, @Field("password") password: String?, @Field("id_token") id_token: String?, @Field("access_token") access_token: String?): Observable<CheckLoginResult>

    /**
     * Overload for plain credential login, sending only the username and password fields to the
     * same endpoint as the nullable variant.
     */
    @FormUrlEncoded
    @POST("users/check_login_details.json?$SOURCE")
    fun getLoginDetails(@Field("username") username: String, @Field("password") password: String): Observable<CheckLoginResult>

    /**
     * The output[...] flags are fixed in the path, so every call requests the same set of
     * sections. The Cache-Control header lets a cached response up to one day (86400 seconds) old
     * answer the request when the OkHttp client has a cache configured.
     */
    @GET("users/check.json?output[display]=true&output[address]=true&output[app]=true&output[feature_groups]=true&output[social_sites]=true&output[lead_capture]=true&$SOURCE")
    @Headers("Cache-Control: max-age=86400")
    fun getUser(): Observable<CheckResult>

    /**
     * Each map entry becomes one query parameter. Retrofit throws if a key or value in the map is
     * null, so callers must filter out nulls first.
     */
    @GET("users/check_login.json")
    fun checkLogin(@QueryMap fields: Map<String, String>): Observable<RequestStatus>

    @GET("users/add.json")
    fun addUser(@QueryMap fields: Map<String, String>): Observable<RequestStatus>

    @GET("users/request_magic_link.json")
    fun requestMagicLink(@QueryMap fields: Map<String, String>): Observable<RequestStatus>

    @GET("users/edit.json")
    fun editUser(@QueryMap fields: Map<String, String>): Observable<RequestStatus>

    @GET("contacts/add.json")
    fun addContact(@QueryMap contact: Map<String, String>): Observable<RequestStatus>

    /**
     * The contactId is URL-encoded into the path segment, and the map entries are appended as
     * query parameters.
     */
    @GET("contacts/edit/{contactId}.json")
    fun editContact(@Path("contactId") contactId: String, @QueryMap contactDetails: Map<String, String>): Observable<RequestStatus>

    @DELETE("contacts/delete/{contact_id}.json")
    fun deleteContact(@Path("contact_id") contactId: String): Observable<RequestStatus>

    /**
     * When called from Kotlin without an argument, the default null is passed and Retrofit leaves
     * send_list out of the query entirely.
     */
    @DELETE("contacts/delete_all.json")
    fun deleteAllContacts(@Query("send_list") email: String? = null): Observable<RequestStatus>

    @GET("users/edit/{userId}.json")
    fun editBio(@Path("userId") userId: String, @Query("display_bio") bio: String): Observable<RequestStatus>

    /**
     * Multipart overload. The map still goes in the query string while the image travels as a body
     * part, so text fields and the upload share one request.
     */
    @POST("users/edit.json")
    @Multipart
    fun editUser(@QueryMap fields: Map<String, String>, @Part image: MultipartBody.Part): Observable<RequestStatus>

    /**
     * Image-only multipart variant of the same endpoint, for when no other user fields change.
     */
    @POST("users/edit.json")
    @Multipart
    fun editUser(@Part image: MultipartBody.Part): Observable<RequestStatus>

    /**
     * List-valued fields repeat once per element. For example, tags ["a","b"] become
     * tags[]=a&tags[]=b in the form body, and an empty list sends no tags[] field at all.
     */
    @FormUrlEncoded
    @POST("videos/add.json")
    fun addVideo(@Field("title") title: String,
                 @Field("description") description: String,
                 @Field("nfusz_id") nfuszId: String,
                 @Field("language") languageIso2: String,
                 @Field("length") length: String,
                 @Field("has_actions") hasActions: Int,
                 @Field("tags[]") tags: List<String>,
                 @Field("markets[]") markets: List<String>): Observable<RequestStatus>

    @JvmSuppressWildcards
    @FormUrlEncoded
    @POST("myship_orders/stripe_ephemeral_key.json")
    fun createEphemeralKey(@FieldMap apiVersionMap: Map<String, String>): Observable<ResponseBody>

    /**
     * The recipient list expands to repeated contact_id[] parameters, for example ids 7 and 9 give
     * contact_id[]=7&contact_id[]=9. Token and source default to null and are then omitted, so a
     * call can carry either one or neither.
     */
    @GET("myship_orders/create?")
    fun pay(
        @Query("asset_id") sampleId: String,
        @Query("contact_id[]") recipientIds: List<String>,
        @Query("amount") amount: Int,
        @Query("stripe_token") token: String? = null,
        @Query("stripe_source") source: String? = null): Single<PaymentResponse>

    /**
     * The flag in the path is appended before the annotated parameters, so the query starts with
     * calculate and then lists asset_id and the repeated contact_id[] values.
     */
    @GET("myship_orders/create?calculate")
    fun calculatePayment(@Query("asset_id") sampleId: String, @Query("contact_id[]") recipientIds : List<String>): Single<DetailedCharges>

    /**
     * All values, including the list fields, go in the query string of a POST with no annotated
     * body. As with the form fields in addVideo, each tag and market becomes its own repeated
     * parameter.
     */
    @POST("videos/edit.json")
    fun editVideo(@Query("id") id: String, @Query("title") title: String, @Query("description") description: String, @Query("language") languageIso2: String, @Query("interactions") hasActions: Int, @Query("tags[]") tags: List<String>, @Query("markets[]") markets: List<String>): Observable<RequestStatus>

    /**
     * Reuses the edit endpoint with removed=1 fixed in the path. Retrofit appends the id after
     * that fixed parameter.
     */
    @POST("videos/edit.json?removed=1")
    fun removeVideo(@Query("id") id: String): Observable<RequestStatus>

    /**
     * The header allows a cached page up to one hour (3600 seconds) old, so a newly arrived
     * message can be missing from a repeated request within that window when a client cache
     * exists.
     */
    @GET("messages/index.json")
    @Headers("Cache-Control: max-age=3600")
    fun getMessages(@Query("page") pageNumber: Int,
                    @Query("limit") limitNumber: Int,
                    @Query("include_read") includeRead: Int,
                    @Query("contact_id") contactId: String): Observable<Message.MessageList>

    @GET
    fun getMetadata(@Url url: String): Single<MetadataJson>

    @GET("banners/index.json")
    fun getBanners(@Query("language") language: String): Observable<BannerWrapper>

    @GET("assets/index.json?output_type=detail&output_view=object")
    fun getSectionItems(@Query("asset_type") assetType: String, @Query("tag") tag: String, @Query("language") language: String): Observable<AssetsContainer>

    @GET("drip_recipients/add.json")
    fun startDripCampaign(@QueryMap contactCampaign: Map<String, String>): Observable<RequestStatus>

    @GET("drip_recipients/delete.json")
    fun stopDripCampaign(@Query("id") campaignId: String): Observable<RequestStatus>

    /**
     * outputView is passed through unchanged, so the shape of the returned Campaigns depends on
     * the value the caller picks.
     */
    @GET("contacts/drips/{contactId}.json")
    fun getDripCampaigns(@Path("contactId") contactId: String, @Query("output_view") outputView: String): Observable<Campaigns>

    /**
     * contactId is nullable. When it is null, the query carries only drip_id.
     */
    @GET("drip_items/index.json")
    fun getDripItems(@Query("drip_id") dripId: String, @Query("contact_id") contactId: String?): Observable<DripItemsIndex>

    /**
     * Same endpoint as getDrip, but this one is cached for up to one day and parsed into
     * AssetDetail.
     */
    @GET("assets/detail.json")
    @Headers("Cache-Control: max-age=86400")
    fun getAssetDetails(@Query("asset_id") assetKey: String): Observable<AssetDetail>

    /**
     * The config is cached per full URL, so each site_id and market_id pair has its own cache
     * entry.
     */
    @GET("sites/app_config.json")
    @Headers("Cache-Control: max-age=86400")
    fun getAppConfig(@Query("site_id") siteId: String, @Query("market_id") marketId: String): Observable<AppConfig>

    @GET("translations/app_translations.json")
    @Headers("Cache-Control: max-age=86400")
    fun getAppTranslations(@Query("preferred_language") language: String,
                           @Query("site_id") siteId: String): Observable<Translations>

    @GET("quick_launch/index.json")
    @Headers("Cache-Control: max-age=86400")
    fun getQuickLaunch(): Observable<QuickLaunchParameters>

    @GET("asset_sections/index.json")
    fun getMediaSections(@Query("preferred_language") preferredLanguage: String): Observable<AssetSection.Container>

    /**
     * An absolute URL bypasses the base URL. The Authorization value is sent exactly as given, so
     * any scheme prefix must already be in the string.
     */
    @GET("https://graph.facebook.com/v3.0/{post_id}")
    fun getPost(@Path("post_id") postId: String, @Header("Authorization") accessToken: String): Observable<GraphResponse>

    @GET("assets/like.json")
    fun likeAsset(@QueryMap params: Map<String, String>): Observable<RequestStatus>

    @GET("assets/remove_tag.json")
    fun dislikeAsset(@QueryMap params: Map<String, String>): Observable<RequestStatus>

    /**
     * A null contact id or asset id is left out of the query rather than sent empty.
     */
    @POST("address/can_send_asset_to_contact.json")
    fun canShipToContact(
            @Query("contact_id") contactId: Long?,
            @Query("myship_asset_id") myshipAssetId: String?
    ): Observable<CanUserShipStateResponse>

    @GET("notifications/index.json")
    @Headers("Cache-Control: max-age=86400")
    fun getNotifications(): Observable<NotificationsWrapper>

    @GET("notifications/trigger_list.json")
    @Headers("Cache-Control: max-age=86400")
    fun getNotificationTriggers(): Observable<NotificationTriggers>

    @GET("users/request_access_code.json")
    fun passwordReset(@QueryMap fields: Map<String, String>): Observable<RequestStatus>

    @GET("users/agree_to_current_terms.json")
    fun agreeTerms(): Observable<Success>

    @GET("users/agree_to_current_tools_terms.json")
    fun agreeAddToolsTerms(): Observable<Success>

    /**
     * Page and limit are strings and are inserted into the query as given. as_of_date defaults to
     * null and is then omitted.
     */
    @GET("contacts/index/{username}.json")
    fun getContacts(@Path("username") userName: String,
                    @Query("page") pageNumber: String,
                    @Query("limit") contactsLimit: String,
                    @Query("as_of_date") lastSyncedDate: String? = null): Observable<ContactsWrapper>

    @GET("contacts/view/{contactId}.json")
    fun getContact(@Path("contactId") contactId: String): Observable<ContactsWrapper>

    /**
     * The country is fixed in the path. Each nullable address part is dropped from the query when
     * null, so partial addresses can be sent.
     */
    @POST("address/verification.json?country=US")
    fun verifyAddress(@Query("address") address: String?,
                      @Query("address2") address2: String?,
                      @Query("city") city: String?,
                      @Query("state") state: String?,
                      @Query("zip") zip: String?): Observable<VerifiedAddressResponse>

    @GET("address/parse.json")
    fun parseAddress(@Query("address") address: String): Single<ParsedAddress>

    /**
     * Shares the SOURCE constant with the login calls. The map entries follow it in the query.
     */
    @GET("assets/tracking_link.json?$SOURCE")
    fun getTrackingLink(@QueryMap fields: Map<String, String>): Observable<RequestStatus>

    @DELETE("users/delete.json")
    fun deleteAccount(): Observable<RequestStatus>

    @GET("markets/index.json?limit=100")
    fun getMarkets(): Observable<Markets>

    @GET("assets/index.json?output_type=detail&limit=1000&&asset_type=myship_asset&output_view=object")
    fun getSamples(): Single<AssetsContainer>

    @GET("social_sites/index.json")
    @Headers("Cache-Control: max-age=86400")
    fun getSocialSites(): Observable<SocialSites>

    /**
     * Sends a fixed query string with no arguments, unlike editNotifications, which builds its
     * query from the caller's map.
     */
    @GET("notifications/edit.json?notifications[]=[]")
    fun stopNotifications(): Observable<RequestStatus>

    @GET("notifications/edit.json")
    fun editNotifications(@QueryMap parameters: Map<String, String>): Observable<RequestStatus>

    @GET("notifications/send_test.json")
    fun sendTestNotifications(): Observable<RequestStatus>

    /**
     * The container id is fixed in the path, while getBusinessTileDetail takes the id from the
     * caller. Both parse into TileContainerApiReturn.
     */
    @GET("tile_containers/2.json")
    fun getRankReportLevel(
        @Query("rank_id") rankId: Int,
        @Query("preferred_language") preferredLanguage: String,
        @Query("market_id") marketId: String
    ): Observable<TileContainerApiReturn>

    @GET("tile_containers/index.json")
    fun getBusinessTileContainers(
        @Query("preferred_language") preferredLanguage: String,
        @Query("market_id") marketId: String
    ): Observable<DownlineReportingApiReturn>

    @GET("tile_containers/{id}.json")
    fun getBusinessTileDetail(
        @Path("id") tileId: String,
        @Query("preferred_language") preferredLanguage: String,
        @Query("market_id") marketId: String
    ): Observable<TileContainerApiReturn>

    /**
     * Both path segments are encoded separately, and rank_id is sent as a string here but as an
     * Int in getRankReportLevel.
     */
    @GET("tile_containers/{id}/tile_items/{tile_id}.json")
    fun getBusinessRankTileDetail(
        @Path("id") widgetId: String,
        @Path("tile_id") tileId: String,
        @Query("preferred_language") preferredLanguage: String,
        @Query("market_id") marketId: String,
        @Query("rank_id") rankId: String
    ): Observable<RankReportExigo>

    @GET("myship_allowances/summary.json")
    fun getCreditsSummary(): Single<AllowanceSummaryResponse>

    /**
     * Same request as getCreditsSummary, wrapped as an Observable for callers that compose with
     * other Observables.
     */
    @GET("myship_allowances/summary.json")
    fun getCreditsSummaryObservable(): Observable<AllowanceSummaryResponse>

    @GET("myship_allowances/add.json?description=android_test")
    fun addCredits(): Observable<RequestStatus>

    @GET("contact_activities/interactions.json")
    fun getFeedInteractions(
        @Query("asset_id") assetId: String,
        @Query("contact_id") contactId: String
    ): Observable<FeedInteractions>

    @GET("user_device_tokens/add.json")
    fun addPushToken(@Query("token") token: String, @Query("app_id") appId: String): Observable<RequestStatus>

    @GET("user_device_tokens/delete.json")
    fun deletePushToken(@Query("token") token: String): Observable<RequestStatus>

    /**
     * Same endpoint as getAssetDetails but not cached and parsed into DripWrapper, so one response
     * body must satisfy both models.
     */
    @GET("assets/detail.json")
    fun getDrip(@Query("asset_id") assetId: String): Observable<DripWrapper>

    @GET("languages/index.json?context=assets")
    @Headers("Cache-Control: max-age=86400")
    fun getToolLanguages(@Query("market_id") marketId: String): Observable<RequestStatus>

    @GET("languages/index.json")
    @Headers("Cache-Control: max-age=86400")
    fun getLanguages(@Query("context") context: String): Observable<RequestStatus>

    @GET
    @Streaming
    fun downloadFile(@Url url: String): Observable<ResponseBody>

    @GET("user_custom_fields/index.json")
    fun getCustomFields(): Observable<UserCustomFields>

    @GET("user_custom_fields/add.json")
    fun addCustomField(@Query("name") name: String, @Query("value") value: String): Observable<RequestStatus>

    @GET("user_custom_fields/edit.json")
    fun editCustomField(@QueryMap parameters: Map<String, String>): Observable<RequestStatus>

    @GET("task_logs/add.json")
    fun logTask(@QueryMap parameters: Map<String, String>): Observable<RequestStatus>

    /**
     * The absolute URL sends this form-encoded token exchange to a host outside the base URL. All
     * five fields are non-null and always included.
     */
    @FormUrlEncoded
    @POST("https://oauth.partnertwo.example/api/oauth/token.php")
    fun getLifeVantageToken(@Field("client_id") clientId: String,
                            @Field("client_secret") clientSecret: String,
                            @Field("grant_type") grantType: String,
                            @Field("redirect_uri") redirectUri: String,
                            @Field("code") code: String): Single<OauthToken>

    /**
     * Returns a plain Call and not an Rx type, so the caller runs it with execute() or enqueue().
     * Credentials go in the form body while the current jwt goes in the query string.
     */
    @FormUrlEncoded
    @POST("jwt/renew.json")
    fun renewJwt(@Field("username") username: String,
                 @Field("password") password: String,
                 @Query("jwt") jwt: String): Call<CheckLoginResult>

    /**
     * Unlike renewJwt, this needs only the current jwt and no credentials, and it returns an
     * Observable.
     */
    @GET("jwt/refresh.json")
    fun refreshJwt(@Query("jwt") jwt: String): Observable<CheckLoginResult>

    @GET("jwt/shorten_lifespan.json")
    fun shorten(): Observable<RequestStatus>

    /**
     * Client id, grant type and redirect URI are fixed in the absolute URL. Only the authorization
     * code is appended, as an extra query parameter.
     */
    @POST("https://api.partnerone.example/oauth2/token?client_id=YOUR_CLIENT_ID&grant_type=authorization_code&redirect_uri=com.example.partnerone://callback")
    fun getXyngularToken(@Query("code") code: String): Single<OauthToken>

    @GET("users/create_autologin_link.json")
    fun createAutologinLink(@Query("provider") provider: String): Observable<CreateLinkResponse>

    @GET("messages/mark.json")
    fun markMessage(@QueryMap params: Map<String, String>): Observable<RequestStatus>

    @GET("launch_step_containers/index.json")
    fun getLaunchContainers(): Observable<LaunchContainer>

    @GET("launch_step_containers/mark.json")
    fun markLaunchStep(@Query("launch_step_id") stepId: String): Observable<RequestStatus>

    @GET("launch_step_containers/unmark.json")
    fun unmarkLaunchStep(): Observable<RequestStatus>

    /**
     * The caller's map entries become the query parameters, so it must supply whatever key and
     * value pairs the server expects to describe the order.
     */
    @GET("tile_containers/set_user_sort_order.json")
    fun setTilesOrder(@QueryMap tilesOrder: Map<String, String>): Observable<RequestStatus>

    @GET("asset_sections/set_user_sort_order.json")
    fun sortAssetSections(@QueryMap fields: Map<String, String>): Observable<RequestStatus>

    /**
     * The absolute URL carries the id in its path. Every other value, including the post content,
     * goes in the query string of a POST that has no body.
     */
    @POST("https://compliance-api.vendor.example/facebook_users/{facebook_id}/posts")
    fun postFacebook(@Path("facebook_id") facebookId: String,
                     @Query("access_token") accessToken: String,
                     @Query("facebook_app_id") appId: String,
                     @Query("post_content") postContent: String,
                     @Query("post_id") postId: String): Observable<ComplianceResponse>

    /**
     * SOURCE must stay a const val because it is interpolated into annotation arguments, which
     * only accept compile-time constants.
     */
    companion object {
        const val SOURCE = "source=android"
    }
}
