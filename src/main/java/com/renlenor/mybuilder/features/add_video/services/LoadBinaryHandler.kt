/*
 * Receives the result of loading the ffmpeg binary. On success it runs the command, and
 * CommandResponseHandler gets this handler with its total length and uuid.
 */
package com.renlenor.mybuilder.features.add_video.services

import com.github.hiteshsondhi88.libffmpeg.FFmpeg
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler

/**
 * Runs the transcode command once the ffmpeg binary is loaded; CommandResponseHandler follows it.
 */
class LoadBinaryHandler(val transcodeService: TranscodeService, val command: String?, private val totalMs: Long,
                        private val uuid: String?) : LoadBinaryResponseHandler() {

    fun getTotalMs() = totalMs

    fun getUuid() = uuid

    override fun onSuccess() {
        // Arguments are the command split on single spaces; a null command runs with none.
        FFmpeg.getInstance(transcodeService).execute(command?.split(" ")?.toTypedArray() ?: arrayOf(), CommandResponseHandler(this))
    }

    override fun onFailure() {
        // Without the binary, nothing runs: the notification goes and the service stops.
        transcodeService.cancelNotification()
        transcodeService.stopSelf()
    }
}
