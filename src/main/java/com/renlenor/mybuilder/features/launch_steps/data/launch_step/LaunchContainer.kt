package com.renlenor.mybuilder.features.launch_steps.data.launch_step

/**
 * Gson body of an API response. Nothing in the app reads its fields.
 */
class LaunchContainer
