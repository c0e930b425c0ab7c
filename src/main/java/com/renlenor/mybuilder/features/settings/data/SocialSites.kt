package com.renlenor.mybuilder.features.settings.data

/**
 * Gson body of an API response. Nothing in the app reads its fields.
 */
class SocialSites
