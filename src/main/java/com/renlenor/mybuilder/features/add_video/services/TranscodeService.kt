/*
 * Runs ffmpeg commands as queued background work, where each work item carries either a cancel
 * flag or a command with a uuid. For a command, the clip length is read from its -t argument. That
 * length, the command and the uuid go into a LoadBinaryHandler, which is passed to
 * ffmpeg.loadBinary, so the run continues through that handler's callbacks. CommandResponseHandler
 * calls getPercentFromProgress for each progress line.
 */
package com.renlenor.mybuilder.features.add_video.services

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.JobIntentService
import com.github.hiteshsondhi88.libffmpeg.FFmpeg
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.TimeZone

class TranscodeService : VideoManagerService() {

    internal var ffmpeg: FFmpeg? = null
    private val TAG = "TranscodeService"

    override fun onHandleWork(intent: Intent) {

        Log.d(TAG, "Handling")
        // A cancel item kills the running ffmpeg processes and clears the notification without
        // reading any command.
        var cancel = intent.getBooleanExtra("cancel", false)
        Log.d(TAG, "Handling: " + cancel)
        if (cancel) {
            Log.d(TAG, "overall canceling")
            try {
                if (ffmpeg == null) {
                    ffmpeg = FFmpeg.getInstance(this)
                }
                ffmpeg?.killRunningProcesses()
            } catch (e: FFmpegNotSupportedException) {
                // Handle if FFmpeg is not supported by device
                e.printStackTrace()
                Log.d("Transcode", "FFmpeg not supported")
            } catch(e: Exception) {
                Log.d("Transcode", "EXception no controlada : $e")
            }
            cancelNotification()
            stopSelf()
            return
        }

        val command = intent.getStringExtra("command")
        val uuid = intent.getStringExtra("uuid")

        // Stays 0 when the command has no "-t ... -c" span, which makes every progress percent 0.
        var totalMs : Long = 0

        // The clip duration in seconds sits between "-t " and " -c" in the command
        val startIndex = command.indexOf("-t ", 0, true)
        val endIndex = command.indexOf(" -c", 0, true)

        if (startIndex != -1 && endIndex != -1) {
            // For a command containing "-t 15 -c:v", the substring is "15" and totalMs becomes
            // 15000.
            val time = command.substring(startIndex + 3, endIndex)
            totalMs = time.toLong() * 1000
        }

        try {
            if (ffmpeg == null) {
                Log.d("TAG", "ffmpeg : era nulo")
                ffmpeg = FFmpeg.getInstance(this)
            }

            ffmpeg?.loadBinary(LoadBinaryHandler(this, command, totalMs, uuid))


        } catch (e: FFmpegNotSupportedException) {
            // Handle if FFmpeg is not supported by device
            e.printStackTrace()
            stopSelf()
        } catch(e : Exception) {
            Log.d("TAG", "EXception no controlada : "+e )
            stopSelf()
        }
    }

    /**
     * Returns 0 for a zero duration, for a line without both the time= and bitrate markers, for an
     * empty time, or for a time that fails to parse.
     */
    fun getPercentFromProgress(progress : String?, totalMs : Long) : Int {

        if (totalMs == 0L) {
            return 0
        }

        val startIndex = progress!!.indexOf("time=", 0, true)
        val endIndex = progress.indexOf(" bitrate", 0, true)

        if (startIndex == -1 || endIndex == -1) {
            return 0
        }

        val time = progress.substring(startIndex + 5, endIndex)

        if (time == "") {
            return 0
        }

        var timeMs : Long = 0
        // The time is parsed as a clock time on the epoch day in UTC. The result is therefore the
        // elapsed milliseconds, with no local offset added. ffmpeg gives hundredths of a second,
        // which a 0 makes into the milliseconds that SSS reads.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
        sdf.timeZone = TimeZone.getTimeZone("UTC")

        try {
            // For time=00:00:07.50 the parsed text is "1970-01-01 00:00:07.500", which gives 7500
            // ms.
            timeMs = sdf.parse("1970-01-01 ${time}0").time
        } catch (e: ParseException) {
            e.printStackTrace()
            return 0
        }

        // The division is done in float and then truncated, so 7500 of 15000 gives 50 and 7499
        // gives 49.
        return ((timeMs.toFloat() / totalMs.toFloat()) * 100).toInt()
    }

    companion object {

        @JvmStatic
        fun enqueueWork(context: Context, intent: Intent) {
            // Job id 2 keeps transcode work apart from the upload service, which uses 1. cancel
            // uses the same id, so it joins the same queue.
            JobIntentService.enqueueWork(context, TranscodeService::class.java, 2, intent)
        }

        fun cancel(context: Context) {
            val intent = Intent()
            intent.putExtra("cancel", true)

            JobIntentService.enqueueWork(context, TranscodeService::class.java, 2, intent)
        }
    }
}
