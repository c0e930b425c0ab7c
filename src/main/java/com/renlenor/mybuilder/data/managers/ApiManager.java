/*
 * Owns one OkHttpClient, shared by every ApiService it builds, and a cached Retrofit ApiService
 * that decodes JSON with Gson and returns RxJava 2 types. getApiService recomputes the base URL on
 * each call. It builds a new service only when that URL differs from the one the cache was built
 * for.
 */
package com.renlenor.mybuilder.data.managers;

import android.content.Context;

import com.renlenor.mybuilder.data.ApiRequest;
import com.renlenor.mybuilder.data.services.ApiService;
import com.renlenor.mybuilder.utils.FlavorUtils;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the REST client of the app's API. The base URL is read on each call, so a changed API
 * URL setting takes effect at the next request.
 */
public class ApiManager {

    private final Context context;
    private final OkHttpClient client;
    private String baseUrl;
    private ApiService apiService;

    public ApiManager(Context context) {
        this.context = context.getApplicationContext();
        // For each listed host, OkHttp rejects a connection whose certificate chain matches none
        // of that host's pins; hosts not listed are not pinned.
        CertificatePinner pinner = new CertificatePinner.Builder()
                .add(FlavorUtils.API_URL_PINNED_SOUND, FlavorUtils.CERT_PINNED_1_SOUND,
                        FlavorUtils.CERT_PINNED_2_SOUND, FlavorUtils.CERT_PINNED_3_SOUND)
                .add(FlavorUtils.API_URL_PINNED_MYEOBUILDER, FlavorUtils.CERT_PINNED_1_MYEOBUILDER,
                        FlavorUtils.CERT_PINNED_2_MYEOBUILDER, FlavorUtils.CERT_PINNED_3_MYEOBUILDER,
                        FlavorUtils.CERT_PINNED_4_MYEOBUILDER)
                .add(FlavorUtils.API_URL_PINNED_SECURE, FlavorUtils.CERT_PINNED_1, FlavorUtils.CERT_PINNED_2,
                        FlavorUtils.CERT_PINNED_3, FlavorUtils.CERT_PINNED_4, FlavorUtils.CERT_PINNED_5,
                        FlavorUtils.CERT_PINNED_6, FlavorUtils.CERT_PINNED_7, FlavorUtils.CERT_PINNED_8,
                        FlavorUtils.CERT_PINNED_COMPL_1, FlavorUtils.CERT_PINNED_COMPL_2, FlavorUtils.CERT_PINNED_COMPL_3)
                .build();
        client = new OkHttpClient.Builder().certificatePinner(pinner).build();
    }

    /**
     * Synchronized so that the baseUrl check and the rebuild happen together, and no thread gets a
     * service paired with another URL.
     */
    public synchronized ApiService getApiService() {
        // API_VER carries its own leading slash, so the endpoint's trailing ones are dropped.
        String url = ApiRequest.buildApiEndpoint(context).replaceAll("/+$", "") + ApiRequest.API_VER + "/";
        if (!url.equals(baseUrl)) {
            apiService = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
            // Recorded only after a successful build, so a URL that Retrofit rejects is tried
            // again on the next call.
            baseUrl = url;
        }
        return apiService;
    }
}
