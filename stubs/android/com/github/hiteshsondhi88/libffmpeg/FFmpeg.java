// Stand-in for com.github.hiteshsondhi88.libffmpeg.FFmpeg (FFmpeg Android library, which ships its own binary): runs
// the ffmpeg binary found on the PATH (Debian's ffmpeg package) in a process. As in the library, the callbacks
// arrive on the main thread; every output line goes to onProgress, then onSuccess or onFailure with the whole
// output, then onFinish. loadBinary reports onFailure when no binary is found.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    private static FFmpeg instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private String binary;
    private Process process;

    /**
     * The context is ignored here, whereas the library keeps it to find its bundled binary.
     */
    public static FFmpeg getInstance(Context context) {
        if (instance == null) instance = new FFmpeg();
        return instance;
    }

    /**
     * Reports synchronously on the caller's thread and declares no exception, whereas the library
     * loads asynchronously and throws FFmpegNotSupportedException.
     */
    public void loadBinary(FFmpegLoadBinaryResponseHandler handler) {
        binary = null;
        for (String dir : String.valueOf(System.getenv("PATH")).split(File.pathSeparator)) {
            File file = new File(dir, "ffmpeg");
            if (binary == null && file.canExecute()) binary = file.getPath();
        }
        handler.onStart();
        if (binary != null) handler.onSuccess();
        else handler.onFailure();
        handler.onFinish();
    }

    /**
     * Lets several commands run at once, whereas the library throws
     * FFmpegCommandAlreadyRunningException while one is running.
     */
    public void execute(String[] cmd, final FFmpegExecuteResponseHandler handler) {
        final List<String> command = new ArrayList<>();
        command.add(binary != null ? binary : "ffmpeg");
        command.addAll(Arrays.asList(cmd));
        handler.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder output = new StringBuilder();
                boolean success = false;
                try {
                    Process started = new ProcessBuilder(command).redirectErrorStream(true).start();
                    synchronized (FFmpeg.this) {
                        process = started;
                    }
                    BufferedReader reader = new BufferedReader(new InputStreamReader(started.getInputStream()));
                    for (String line; (line = reader.readLine()) != null; ) {
                        output.append(line).append('\n');
                        final String progress = line;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onProgress(progress);
                            }
                        });
                    }
                    success = started.waitFor() == 0;
                } catch (Exception e) {
                    output.append(e);
                }
                final boolean ok = success;
                final String message = output.toString();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) handler.onSuccess(message);
                        else handler.onFailure(message);
                        handler.onFinish();
                    }
                });
            }
        }).start();
    }

    public synchronized boolean killRunningProcesses() {
        if (process == null) return false;
        process.destroy();
        process = null;
        return true;
    }
}
