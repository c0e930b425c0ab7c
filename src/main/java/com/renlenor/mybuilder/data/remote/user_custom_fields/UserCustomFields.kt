package com.renlenor.mybuilder.data.remote.user_custom_fields

/**
 * Gson body of an API response. Nothing in the app reads its fields.
 */
class UserCustomFields
