/*
 * Retrofit interface with one form-encoded POST that sends a log code and content, puts the token
 * in the X-Access-Token header, and returns a UserLog call.
 */
package com.valtetro.ets.wikidue.api;

import com.valtetro.ets.wikidue.data.UserLog;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface UserLogMetadata {

    @POST("wikiduebox/addUserLog")
    @FormUrlEncoded
    Call<UserLog> addUserLog(@Header("X-Access-Token") String token, @Field("code") int code, @Field("content") String content);

}
