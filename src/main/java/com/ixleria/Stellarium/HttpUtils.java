/*
 * Builds a fresh ApiService on every call, reading the api.url property each time. A test that
 * sets that property before an activity starts therefore reaches its own server. Gson maps every
 * reply body to the entity types.
 */
package com.ixleria.Stellarium;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpUtils {

    public static ApiService getApiService() {
        // The system property api.url points the app at another server, such as the replacement
        // on 127.0.0.1. Callbacks run on the main thread, as the activities expect.
        Handler handler = new Handler(Looper.getMainLooper());
        // Nothing is cached: each call builds its own Retrofit instance and main-thread Handler.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("api.url", "http://api.host.example/"))
                .callbackExecutor(handler::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }
}
