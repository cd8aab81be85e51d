// Stand-in for the Azure Mobile Apps Android client (MobileServiceClient), written from the app's callers.
package com.microsoft.windowsazure.mobileservices;

import android.content.Context;

import com.microsoft.windowsazure.mobileservices.http.OkHttpClientFactory;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceJsonTable;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceTable;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncContext;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncTable;

import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.OkHttpClient;

/**
 * Entry point to the mobile backend: online tables at the app URL, and offline sync tables kept in
 * local SQLite stores. Each client has its own sync context.
 */
public class MobileServiceClient {

    private final String appUrl;
    private final Context context;
    private OkHttpClientFactory httpClientFactory;
    private OkHttpClient httpClient;
    private MobileServiceSyncContext syncContext;

    public MobileServiceClient(String appUrl, Context context) throws MalformedURLException {
        new URL(appUrl);
        this.appUrl = appUrl.endsWith("/") ? appUrl.substring(0, appUrl.length() - 1) : appUrl;
        this.context = context;
    }

    public void setAndroidHttpClientFactory(OkHttpClientFactory factory) {
        httpClientFactory = factory;
        httpClient = null;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The HTTP client comes from the installed factory, made once per client when first needed.
     */
    public synchronized OkHttpClient getOkHttpClient() {
        if (httpClient == null) {
            httpClient = httpClientFactory != null ? httpClientFactory.createOkHttpClient() : new OkHttpClient();
        }
        return httpClient;
    }

    public synchronized MobileServiceSyncContext getSyncContext() {
        if (syncContext == null) {
            syncContext = new MobileServiceSyncContext(this);
        }
        return syncContext;
    }

    public <E> MobileServiceSyncTable<E> getSyncTable(String name, Class<E> clazz) {
        return new MobileServiceSyncTable<E>(name, clazz, this);
    }

    public <E> MobileServiceSyncTable<E> getSyncTable(Class<E> clazz) {
        return getSyncTable(clazz.getSimpleName(), clazz);
    }

    public MobileServiceJsonTable getTable(String name) {
        return new MobileServiceJsonTable(name, this);
    }

    public <E> MobileServiceTable<E> getTable(Class<E> clazz) {
        return new MobileServiceTable<E>(clazz.getSimpleName(), clazz, this);
    }
}
