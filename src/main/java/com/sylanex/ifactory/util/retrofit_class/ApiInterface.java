/*
 * Retrofit declaration of the upload endpoints. Each method sends one file part and returns the
 * server reply as a String; most also send "email" and "name" text parts.
 */
package com.sylanex.ifactory.util.retrofit_class;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ApiInterface {

    /**
     * The file part is passed unnamed at this level, so its form name and file name come from how
     * the caller builds the MultipartBody.Part.
     */
    @Multipart
    @POST("upload/uploadreport.php")
    Call<String> inspectionPDFupload(@Part MultipartBody.Part file, @Part("email") RequestBody value, @Part("name") RequestBody name);

    @Multipart
    @POST("upload/uploadincident.php")
    Call<String> incidentPDFupload(@Part MultipartBody.Part file, @Part("email") RequestBody value, @Part("name") RequestBody name);

    @Multipart
    @POST("upload/daily.php")
    Call<String> dailyPDFupload(@Part MultipartBody.Part file, @Part("email") RequestBody value, @Part("name") RequestBody name);

    @Multipart
    @POST("upload/uploadwo.php")
    Call<String> workorderPDFupload(@Part MultipartBody.Part file, @Part("email") RequestBody value, @Part("name") RequestBody name);

    @Multipart
    @POST("upload/fuel.php")
    Call<String> fuelRecieptupload(@Part MultipartBody.Part file, @Part("email") RequestBody value, @Part("name") RequestBody name);

    @Multipart
    @POST("upload/fuel_sign.php")
    Call<String> fuelSign(@Part MultipartBody.Part file, @Part("email") RequestBody value, @Part("name") RequestBody name);

    @Multipart
    @POST("upload/attachment.php")
    Call<String> wo_attachmentupload(@Part MultipartBody.Part file, @Part("email") RequestBody value, @Part("name") RequestBody name);

    /**
     * Unlike the other endpoints, sends no "email" part, only the file and "name".
     */
    @Multipart
    @POST("upload/logo.php")
    Call<String> logoUpload(@Part MultipartBody.Part file,  @Part("name") RequestBody name);

}
