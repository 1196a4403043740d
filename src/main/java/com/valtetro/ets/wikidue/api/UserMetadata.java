/*
 * Retrofit interface with one form-encoded login POST of account, password and MAC address that
 * emits the Login result as an RxJava Observable.
 */
package com.valtetro.ets.wikidue.api;

import com.valtetro.ets.wikidue.data.Login;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface UserMetadata {

    @POST("wikiduebox/loginWikiduebox")
    @FormUrlEncoded
    Observable<Login> login(@Field("account") String account, @Field("password") String password, @Field("mac") String macAddr);

}
