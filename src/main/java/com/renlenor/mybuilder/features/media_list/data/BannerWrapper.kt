package com.renlenor.mybuilder.features.media_list.data

/**
 * Gson body of an API response. Nothing in the app reads its fields.
 */
class BannerWrapper
