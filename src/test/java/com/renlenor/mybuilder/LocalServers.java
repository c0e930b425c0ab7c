package com.renlenor.mybuilder;

import com.renlenor.mybuilder.data.managers.AppConfigManager;
import com.renlenor.mybuilder.data.managers.NfuszData;

import java.io.IOException;

import apiserver.ApiServer;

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
}
