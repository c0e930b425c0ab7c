package com.renlenor.mybuilder.data.remote.notifications

/**
 * Gson body of an API response. Nothing in the app reads its fields.
 */
class NotificationsWrapper
