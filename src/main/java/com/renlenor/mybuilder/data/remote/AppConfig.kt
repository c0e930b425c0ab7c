package com.renlenor.mybuilder.data.remote

/**
 * Gson body of an API response. Nothing in the app reads its fields.
 */
class AppConfig
