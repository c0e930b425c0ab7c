/*
 * Receives the callbacks of one ffmpeg command and reports them through its LoadBinaryHandler,
 * which supplies the command, the total duration, the uuid and the TranscodeService. Progress
 * becomes a percent that is shown in the notification and published on RxBus. onFinish then either
 * cancels the notification or finishes the transcode, saves the record and stops the service.
 */
package com.renlenor.mybuilder.features.add_video.services

import android.util.Log
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler
import com.renlenor.mybuilder.App
import com.renlenor.mybuilder.features.add_video.models.CreateVideoManager
import com.renlenor.mybuilder.utils.bus.RxBus
import com.renlenor.mybuilder.utils.bus.RxEvent

class CommandResponseHandler(private val loadBinaryHandler: LoadBinaryHandler) : ExecuteBinaryResponseHandler() {

    /**
     * Set by onFailure and read in onFinish, where it chooses between cancelling the notification
     * and finishing the transcode.
     */
    private var failed = false

    override fun onFailure(s: String?) {
        failed = true
        Log.d("TAG", "FAILED with output : " + s!!)
    }

    override fun onSuccess(s: String?) {
        Log.d("TAG", "Success: " + s)
    }

    override fun onProgress(s: String?) {
        Log.d("TranscodeService", "progress : " + s)
        // The percent is 0 when the duration is 0 or when the line has no time field.
        val percent = loadBinaryHandler.transcodeService.getPercentFromProgress(s, loadBinaryHandler.getTotalMs())
        loadBinaryHandler.transcodeService.updateNotification(percent, 0, false, false, true)

        RxBus.publish(RxEvent.EventVideoTranscodeProgress(percent))
    }

    override fun onStart() {
        Log.d("TAG", "Started command : ffmpeg " + loadBinaryHandler.command)
    }

    override fun onFinish() {
        Log.d(
            "TAG",
            "Finished command : ffmpeg " + loadBinaryHandler.command
        )

        // Looks up the video record by the transcode's uuid, marks the transcode finished unless
        // the command failed (whatever part of the output it wrote), and then saves the record.
        val createVideoManager = App.dataManager.getItem(CreateVideoManager::class.java, "id", loadBinaryHandler.getUuid())

        if (failed) loadBinaryHandler.transcodeService.cancelNotification()
        else createVideoManager?.finishTranscode(loadBinaryHandler.transcodeService)

        App.dataManager.addObject(createVideoManager)
        loadBinaryHandler.transcodeService.stopSelf()
    }
}
