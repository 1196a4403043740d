/*
 * Builds the HTTP layer for the server API. One OkHttpClient with 30-second connect and read
 * timeouts sits under a Retrofit instance that uses Gson conversion and RxJava call adapters, and
 * takes its base URL from ServiceConfig. login and userlog each create a service proxy from
 * whichever Retrofit is current and return a request that runs only when subscribed or executed.
 * updateConfig, triggered by ServiceConfig.setIp, replaces the Retrofit with the latest base URL
 * while reusing the same HTTP client.
 */
package cloud;

import com.google.gson.Gson;
import com.valtetro.ets.wikidue.api.UserLogMetadata;
import com.valtetro.ets.wikidue.api.UserMetadata;
import com.valtetro.ets.wikidue.data.Login;
import com.valtetro.ets.wikidue.data.UserLog;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.schedulers.Schedulers;

public class WiKidueAPI {
    private static WiKidueAPI instance;
    private ServiceConfig config;
    private OkHttpClient okHttpClient;
    private Retrofit retrofit;
    private Gson gson;

    public WiKidueAPI() {
        config = ServiceConfig.getInstance();

        okHttpClient = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS).build();

        retrofit =
                new Retrofit.Builder()
                        .baseUrl(config.getAPI_URI())
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                        .client(okHttpClient)
                        .build();
        gson = new Gson();
    }

    public static synchronized WiKidueAPI getInstance() {
        if (null == instance) {
            instance = new WiKidueAPI();
        }

        return instance;
    }


    /**
     * Requests created after this use the new base URL; Observables and Calls already returned
     * keep the old one.
     */
    public void updateConfig() {
        retrofit =
                new Retrofit.Builder()
                        .baseUrl(config.getAPI_URI())
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                        .client(okHttpClient)
                        .build();
    }

    /**
     * Nothing is sent until subscription; the request then runs on the RxJava io scheduler.
     */
    public Observable<Login> login(String userName, String password, String deviceId) {
        return
                retrofit
                        .create(UserMetadata.class)
                        .login(userName, password, deviceId)
                        .subscribeOn(Schedulers.io());
    }

    /**
     * Returns an unstarted Call with no scheduler set, so the caller chooses between blocking
     * execute and enqueue.
     */
    public Call<UserLog> userlog(String deviceId,int type,String log){
        return retrofit.create(UserLogMetadata.class)
                .addUserLog(deviceId,type,log);
    }
}
