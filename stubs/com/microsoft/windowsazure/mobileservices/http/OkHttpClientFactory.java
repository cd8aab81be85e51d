// Stand-in for the Azure Mobile Apps Android client (OkHttpClientFactory), written from the app's callers.
package com.microsoft.windowsazure.mobileservices.http;

import okhttp3.OkHttpClient;

public interface OkHttpClientFactory {

    OkHttpClient createOkHttpClient();
}
