/*
 * Creates a Retrofit service for one interface on the first get() and returns that same instance
 * afterwards, bound to the given base URL and OkHttp client.
 */
package com.talnemex.api;

import android.os.Handler;
import android.os.Looper;

import com.talnemex.api.util.ApiUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Scheduler;
import rx.schedulers.Schedulers;

public class RetrofitApiClient<T> implements Provider<T> {
    /**
     * Static, so all instances share these four threads; Rx-returning calls from every service
     * subscribe on them.
     */
    private final static Executor EXECUTOR = Executors.newFixedThreadPool(4);
    private static final Scheduler CALL_ADAPTER = Schedulers.from(EXECUTOR);
    private final String baseUrl;
    private final OkHttpClient client;
    private final Class<T> serviceClass;

    private T service;

    public RetrofitApiClient(String baseUrl, OkHttpClient client, Class<T> serviceClass) {
        this.baseUrl = baseUrl;
        this.client = client;
        this.serviceClass = serviceClass;
    }

    @Override
    public T get() {
        if (service == null) {
            // Callbacks of enqueued Call methods are posted to the Android main thread through
            // MainThreadExecutor, and Gson comes from ApiUtils, so every service shares one
            // serialization setup.
            service = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(ApiUtils.INSTANCE.getGSON()))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(CALL_ADAPTER))
                    .callbackExecutor(new MainThreadExecutor())
                    .build()
                    .create(serviceClass);
        }
        return service;
    }

    private class MainThreadExecutor implements Executor {

        /**
         * Bound to the main looper at construction, so posted runnables run on the UI thread
         * whichever thread calls execute.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable r) {
            handler.post(r);
        }
    };
}
