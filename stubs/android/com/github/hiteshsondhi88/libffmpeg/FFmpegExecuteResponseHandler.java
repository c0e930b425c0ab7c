// Stand-in for com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler (FFmpeg Android library).
package com.github.hiteshsondhi88.libffmpeg;

/**
 * Callbacks for an FFmpeg command's outcome.
 */
public interface FFmpegExecuteResponseHandler extends ResponseHandler {

    void onSuccess(String message);

    void onProgress(String message);

    void onFailure(String message);
}
