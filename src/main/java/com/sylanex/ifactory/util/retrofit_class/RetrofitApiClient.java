/*
 * Hands out one shared Retrofit instance for the upload API, built on first use with long timeouts
 * and a lenient Gson converter.
 */
package com.sylanex.ifactory.util.retrofit_class;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitApiClient {
    private static final String BASE_URL = "https://uploads-service.example/";
    private static Retrofit retrofit;
    /**
     * Lenient parsing lets Gson accept reply bodies that are not strict JSON.
     */
    private static Gson gson = new GsonBuilder()
            .setLenient()
            .create();

    private RetrofitApiClient() {

    }

    /**
     * Synchronized, so concurrent first calls still build only one instance; later calls return
     * it.
     */
    public static synchronized Retrofit getClient() {
        if (retrofit == null) {
            // 300 seconds each for connect, write and read, so large uploads are not cut off.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(300, TimeUnit.SECONDS)
                    .writeTimeout(300, TimeUnit.SECONDS)
                    .readTimeout(300, TimeUnit.SECONDS)
                    .build();

            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(client)
                    .build();
        }
        return retrofit;
    }
}
