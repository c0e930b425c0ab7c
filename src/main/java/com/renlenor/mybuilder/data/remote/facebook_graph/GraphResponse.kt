package com.renlenor.mybuilder.data.remote.facebook_graph

/**
 * Gson body of an API response. Nothing in the app reads its fields.
 */
class GraphResponse
