package com.renlenor.mybuilder.data.remote.quick_launch

/**
 * Gson body of an API response. Nothing in the app reads its fields.
 */
class QuickLaunchParameters
