/*
 * Declares the Retrofit HTTP calls for the account backend, one request per method, with Retrofit
 * building the URL and body from the annotations. Each method takes a Callback last, so it returns
 * at once and the Response arrives later. @Path values are substituted into the URL, @Query values
 * go in the query string, and @Field values form the url-encoded body.
 */
package com.norvara.app.cloudbuckit.api;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.Streaming;

public interface URLManager {

    @POST("/{query}")
    @FormUrlEncoded
    void addAccount(
            @Path("query") String path,
            @Query(value = "userID") String userId,
            @Query("accessKey") String accessKey,
            @Query("title") String nameTitle,
            @Query("accessToken") String accessToken,
            @Query("accessTokenSecret") String accessTokenSecret,
            @Query("serviceID") String serviceId,
            @Query("refreshToken") String refreshToken,
            @Query("userName") String username,
            @Query("noteStoreUrl") String noteStoreUrl,
            @Query("authToken") String authToken,
            @Query("server") String server,
            @Query("port") String port,
            @Query("pass") String pass,
            @Query("securityMode") String securityMode,
            @Field("extra") String extra,
            Callback<Response> callback
    );

    /**
     * Same parameters as addAccount, plus the account's numeric id as a query value.
     */
    @POST("/{query}")
    @FormUrlEncoded
    void updateAccount(
            @Path("query") String path,
            @Query(value = "userID") String userId,
            @Query("accessKey") String accessKey,
            @Query("id") long id,
            @Query("title") String nameTitle,
            @Query("accessToken") String accessToken,
            @Query("accessTokenSecret") String accessTokenSecret,
            @Query("serviceID") String serviceID,
            @Query("refreshToken") String refreshToken,
            @Query("userName") String userName,
            @Query("noteStoreUrl") String noteStoreUrl,
            @Query("authToken") String authToken,
            @Query("server") String server,
            @Query("port") String port,
            @Query("pass") String pass,
            @Query("securityMode") String securityMode,
            @Field("extra") String extra,
            Callback<Response> callback
    );

    /**
     * Sends only the account id, user and access key in the query string, with extra as the form
     * body.
     */
    @POST("/{query}")
    @FormUrlEncoded
    void deleteAccount(
            @Path("query") String path,
            @Query("id") long accountID,
            @Query(value = "userId") String userId,
            @Query("accessKey") String accessKey,
            @Field("extra") String extra,
            Callback<Response> callback
    );


    /**
     * Fixed route. Email and password go in the form body, not the URL.
     */
    @POST("/loginUser")
    @FormUrlEncoded
    void login(
            @Field("email") String email,
            @Field("password") String password,
            Callback<Response> callback
    );

    @Streaming
    @GET("/media/{directory}/{filename}")
    void getVideo(
            @Path("directory") String directory,
            @Path("filename") String filename,
            Callback<Response> callback
    );
}
