/*
 * Builds one shared Retrofit instance for a file-upload server and declares the multipart upload
 * calls made against it. Callers take the instance from getClient and create ApiInterface from it.
 * Each method posts one file part together with "email" and "name" text parts to a separate upload
 * script. The lenient Gson converter decodes the reply into a String. All the methods share this
 * part layout, so the same MultipartBody.Part and RequestBody construction serves every upload
 * type.
 */
package com.sylanex.ifactory.util.retrofit_class;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public class HVIApiClient {
    /**
     * The upload paths are relative and have no leading slash, so they resolve under this base
     * URL; the base must keep its trailing slash for Retrofit to accept it.
     */
    private static final String BASE_URL = "https://files-upload.example/";
    private static Retrofit retrofit;
        private static Gson gson = new GsonBuilder()
            .setLenient()
            .create();

    private HVIApiClient() {}

    /**
     * Same lazily built, lock-guarded singleton as the other client, with its own base URL and its
     * own OkHttp client using 300-second timeouts.
     */
    public static synchronized Retrofit getClient() {
        if (retrofit == null) {
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(300, TimeUnit.SECONDS)
                    .writeTimeout(300, TimeUnit.SECONDS)
                    .readTimeout(300, TimeUnit.SECONDS)
                    .build();

            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(okHttpClient)
                    .build();
        }
        return retrofit;
    }

    /**
     * Every endpoint takes the file part first, without a part name, so the caller's
     * MultipartBody.Part must already carry its form field name and file name.
     */
    public interface ApiInterface {

        /**
         * The uploads differ only by the script they post to, from fuel receipts and signatures
         * through work order, inspection and incident PDFs to video, attachment and EHS files.
         */
        @Multipart
        @POST("upload/fuel.php")
        Call<String> fuelRecieptupload(@Part MultipartBody.Part file, @Part("email") RequestBody email, @Part("name") RequestBody name);

        @Multipart
        @POST("upload/fuel_sign.php")
        Call<String> fuelSign(@Part MultipartBody.Part file, @Part("email") RequestBody email, @Part("name") RequestBody name);

        @Multipart
        @POST("upload/uploadwo.php")
        Call<String> workorderPDFupload(@Part MultipartBody.Part file, @Part("email") RequestBody email, @Part("name") RequestBody name);

        @Multipart
        @POST("upload/uploadreport.php")
        Call<String> inspectionPDFupload(@Part MultipartBody.Part file, @Part("email") RequestBody email, @Part("name") RequestBody name);

        @Multipart
        @POST("upload/uploadincident.php")
        Call<String> incidentPDFupload(@Part MultipartBody.Part file, @Part("email") RequestBody email, @Part("name") RequestBody name);

        @Multipart
        @POST("upload/video.php")
        Call<String> videoupload(@Part MultipartBody.Part file, @Part("email") RequestBody email, @Part("name") RequestBody name);

        @Multipart
        @POST("upload/attachment.php")
        Call<String> wo_attachmentupload(@Part MultipartBody.Part file, @Part("email") RequestBody email, @Part("name") RequestBody name);

        @Multipart
        @POST("upload/ehs.php")
        Call<String> ehsUpload(@Part MultipartBody.Part file, @Part("email") RequestBody email, @Part("name") RequestBody name);

    }
}
