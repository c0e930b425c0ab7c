/*
 * Gson maps an Instagram profile page's shared data onto this chain of classes, from entry_data
 * down through the ProfilePage list, graphql, user and timeline edges to each post node and its
 * caption edges. Every field is nullable and defaults to null, so a missing key leaves that level
 * null rather than failing the parse. A reader must null-check each step down the chain.
 */
package com.renlenor.mybuilder.features.news_feed.data.instagram_http

import com.google.gson.annotations.SerializedName

/**
 * The part of an Instagram profile page's shared data that the feed reads: the profile's timeline
 * posts with their captions.
 */
class InstagramBase(@SerializedName("entry_data") val entryData: EntryData? = null)

class EntryData(@SerializedName("ProfilePage") val profilePage: List<ProfilePage>? = null)

class ProfilePage(@SerializedName("graphql") val graphql: Graphql? = null)

class Graphql(@SerializedName("user") val user: User? = null)

class User(@SerializedName("edge_owner_to_timeline_media") val edgeOwnerToTimelineMedia: TimelineMedia? = null)

class TimelineMedia(@SerializedName("edges") val edges: List<MediaEdge>? = null)

class MediaEdge(@SerializedName("node") val node: MediaNode? = null)

/**
 * One timeline post: its ids, thumbnail address, time taken and the edges that hold its caption.
 */
class MediaNode(
    @SerializedName("id") val id: String? = null,
    @SerializedName("shortcode") val shortcode: String? = null,
    @SerializedName("thumbnail_src") val thumbnailSrc: String? = null,
    /**
     * Seconds since the epoch.
     */
    @SerializedName("taken_at_timestamp") val takenAtTimestamp: Long? = null,
    @SerializedName("edge_media_to_caption") val edgeMediaToCaption: Captions? = null
)

/**
 * Caption text sits one level below each edge, in its node, as it does for the timeline media.
 */
class Captions(@SerializedName("edges") val edges: List<CaptionEdge>? = null)

class CaptionEdge(@SerializedName("node") val node: Caption? = null)

class Caption(@SerializedName("text") val text: String? = null)
