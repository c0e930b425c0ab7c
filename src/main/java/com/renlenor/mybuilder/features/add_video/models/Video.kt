/*
 * Plain value holding a video file's path and duration.
 */
package com.renlenor.mybuilder.features.add_video.models

data class Video(
    val path: String,
    val length: String = "",
    val durationMillis: Int = 0
)
