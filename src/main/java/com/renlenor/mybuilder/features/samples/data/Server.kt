package com.renlenor.mybuilder.features.samples.data

/**
 * Gson body of the server information that some responses carry. Nothing in the app reads its
 * fields.
 */
class Server
