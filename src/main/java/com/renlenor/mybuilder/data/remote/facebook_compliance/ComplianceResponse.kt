package com.renlenor.mybuilder.data.remote.facebook_compliance

/**
 * Gson body of an API response. Nothing in the app reads its fields.
 */
class ComplianceResponse
