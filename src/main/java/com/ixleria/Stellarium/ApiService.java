/*
 * Declares the app server's Retrofit GET endpoints: the remote config, ad init and an order's paid
 * status. Each sends the given map as its query string.
 */
package com.ixleria.Stellarium;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface ApiService {

    @GET("api/system")
    Call<SystemEntity> system(@QueryMap Map<String, String> params);

    @GET("api/initAd")
    Call<InitAdEntity> initAd(@QueryMap Map<String, String> params);

    @GET("api/isPay")
    Call<ResultEntity> isPay(@QueryMap Map<String, String> params);
}
