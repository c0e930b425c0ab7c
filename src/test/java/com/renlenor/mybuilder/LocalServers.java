package com.renlenor.mybuilder;

import com.renlenor.mybuilder.data.managers.AppConfigManager;
import com.renlenor.mybuilder.data.managers.NfuszData;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the API replacement in this JVM and points the app's stored settings at it. */
public final class LocalServers {

    private LocalServers() {
    }

    public static ApiServer start() throws IOException {
        ApiServer server = ApiServer.start(0);
        point(server.url());
        return server;
    }

    public static void point(String url) {
        AppConfigManager.setApiUrl(url);
        AppConfigManager.setInstagramUrl(url + "/renlenor/");
        AppConfigManager.setNfuszData(new NfuszData("nfusz-secret", url + "/nfusz/nfusz-videos/videos/{uuid}/",
                "local-key", "local-secret", "nfusz-videos", url));
    }

    /** Idles the main looper until done holds, for up to about ten seconds: the app's network work runs on other threads. */
    public static void await(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
