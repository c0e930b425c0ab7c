package com.renlenor.mybuilder.data.remote.address

/**
 * Gson body of an API response. Nothing in the app reads its fields.
 */
class ParsedAddress
