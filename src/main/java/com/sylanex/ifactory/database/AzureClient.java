/*
 * Builds a MobileServiceClient for the mobile backend whose HTTP calls use an OkHttp client with
 * 120-second connect and read timeouts. Each call to getAzureClient returns a new client, and each
 * DB class in this package asks for its own.
 */
package com.sylanex.ifactory.database;

import android.content.Context;

import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.http.OkHttpClientFactory;

import java.net.MalformedURLException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class AzureClient {

    private Context context;

    public AzureClient(Context context1) {
        context = context1;
    }

    public MobileServiceClient getAzureClient() throws MalformedURLException {


        MobileServiceClient mClient =null;

        // The MobileServiceClient constructor throws MalformedURLException when the URL cannot be
        // parsed, which is why the method declares it.
        mClient = new MobileServiceClient("https://mobile-backend.example", context);
        // The factory supplies the HTTP client for the requests this MobileServiceClient makes, so
        // both 120-second timeouts apply to pushes, pulls and lookups.
        mClient.setAndroidHttpClientFactory(new OkHttpClientFactory() {
            @Override
            public OkHttpClient createOkHttpClient() {
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(120, TimeUnit.SECONDS)
                        .readTimeout(120, TimeUnit.SECONDS)
                        .build();
                return client;
            }
        });

        return mClient;
    }
}
