// Stand-in for com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler (FFmpeg Android library).
package com.github.hiteshsondhi88.libffmpeg;

/**
 * All four callbacks here are empty.
 */
public class LoadBinaryResponseHandler implements FFmpegLoadBinaryResponseHandler {

    @Override
    public void onFailure() {
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }
}
