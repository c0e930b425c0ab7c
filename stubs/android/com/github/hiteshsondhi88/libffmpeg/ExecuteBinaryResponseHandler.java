// Stand-in for com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler (FFmpeg Android library).
package com.github.hiteshsondhi88.libffmpeg;

/**
 * Every callback is empty, as in the library.
 */
public class ExecuteBinaryResponseHandler implements FFmpegExecuteResponseHandler {

    @Override
    public void onSuccess(String message) {
    }

    @Override
    public void onProgress(String message) {
    }

    @Override
    public void onFailure(String message) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }
}
