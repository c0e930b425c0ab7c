package com.renlenor.mybuilder.data.remote.users

/**
 * Gson body of an API response. Nothing in the app reads its fields.
 */
class CheckResult
