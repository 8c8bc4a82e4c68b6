/*
 * Builds and caches three OkHttp clients that share one set of static interceptors, one disk cache
 * and a process-wide cookie manager. Each getter builds its client on first use through
 * buildClient, which sets timeouts, optional host checking, persistent cookies, the cache, an
 * optional authenticator and the interceptor chain. The default client caches responses without an
 * authenticator, and the no-auth client has neither cache nor authenticator. The authenticated
 * client passes the token authenticator both as authenticator and as an interceptor.
 * evictConnections affects only the authenticated client.
 */
package com.talnemex.api;

import android.content.Context;

import com.talnemex.api.util.ClientAuthInterceptor;
import com.talnemex.api.util.PersistentCookieStore;
import com.talnemex.libapplication.BaseApplication;
import com.talnemex.utils.CurlLogSetting;

import lib.core.cache.CacheUtils;
import lib.core.logging.CurlLoggingInterceptor;
import com.talnemex.smartphone.BoolIds;
import com.talnemex.smartphone.ResourceIds;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.internal.connection.RealConnection;

public class ApiClientFactory {
    private static TokenAuthenticator authenticator = TokenAuthenticator.INSTANCE;
    private static ClientAuthInterceptor clientAuthInterceptor = new ClientAuthInterceptor();
    /**
     * One instance serves every client built here, so a path whose circuit opens through one
     * client is also blocked for the others.
     */
    private static CircuitBreakerInterceptor uiCircuitBreaker = new CircuitBreakerInterceptor();
    private static CurlLoggingInterceptor curlLogger = new CurlLoggingInterceptor("cURL");

    private static OkHttpClient defaultClient;
    private static OkHttpClient noAuthClient;
    private static OkHttpClient authenticatedClient;
    /**
     * Shared by every client given a cache directory; replaced only when a build asks for a
     * different directory than the current one.
     */
    private static Cache httpCache;

    private static OkHttpClient buildClient(final Context context, TokenAuthenticator authenticator,
                                            final File cacheDir, Interceptor... interceptors) {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.retryOnConnectionFailure(true);
        builder.connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);

        // When enabled, only hosts listed in the configured string resource are accepted
        if (context.getResources().getBoolean(BoolIds.VERIFY_HOSTNAME)) {
            final String allowedHost = context.getString(ResourceIds.ALLOWED_HOST);
            final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String s, SSLSession sslSession) {
                    // A host passes only if it is non-empty, is contained in the configured
                    // allowedHost string and also passes the platform's default verifier, so this
                    // narrows the default check rather than replacing it.
                    return s != null && !s.isEmpty() && allowedHost.contains(s)
                            && platformVerifier.verify(s, sslSession);
                }
            });
        }

        CookieManager manager = new CookieManager(new PersistentCookieStore(context), CookiePolicy.ACCEPT_ALL);
        // Installs this manager as the JVM-wide default, so each build replaces the handler set by
        // the previous one.
        CookieHandler.setDefault(manager);
        builder.cookieJar(new JavaNetCookieJar(manager));

        if (cacheDir != null) {
            // Example: defaultClient and authenticatedClient both ask for
            // CacheUtils.getHttpCacheDir, so the second build finds the same directory and reuses
            // the existing Cache instead of opening a second one on it.
            if (httpCache == null || !httpCache.directory().equals(cacheDir)) {
                httpCache = new Cache(cacheDir, CacheUtils.calculateCacheSize(cacheDir));
            }
            builder.cache(httpCache);
        }

        if (authenticator != null)
            builder.authenticator(authenticator);

        // A call canceled as it gets a new connection closes that connection's socket, and OkHttp
        // hands a connection never used yet to the next call unchecked, which then retries it
        // forever. So a connection that a canceled call lets go takes no new calls.
        builder.eventListener(new EventListener() {
            @Override
            public void connectionReleased(Call call, Connection connection) {
                if (call.isCanceled()) ((RealConnection) connection).noNewExchanges();
            }
        });

        // Interceptors passed in are added first, in the order given, ahead of the fixed ones
        // below.
        if (interceptors != null)
            for (Interceptor i : interceptors) {
                builder.addInterceptor(i);
            }

        // ErrorInterceptor and NetworkErrorInterceptor are added after the circuit breaker, so
        // they run inside its chain.proceed and what they throw reaches its catch blocks.
        builder.addInterceptor(uiCircuitBreaker);
        builder.addInterceptor(ErrorInterceptor.INSTANCE);
        builder.addInterceptor(NetworkErrorInterceptor.INSTANCE);

        // Read once per build, so changing the setting affects only clients built afterwards.
        if (CurlLogSetting.INSTANCE.getValue()) {
            builder.addInterceptor(curlLogger);
        }

        return builder.build();
    }

    public static void evictConnections() {
        if (authenticatedClient != null && authenticatedClient.connectionPool() != null) {
            authenticatedClient.connectionPool().evictAll();
        }
    }

    public static OkHttpClient getDefaultClient() {
        if (defaultClient == null) {
            defaultClient = buildClient(BaseApplication.getInstance(), null, CacheUtils.getHttpCacheDir(BaseApplication.getInstance()), clientAuthInterceptor);
        }
        return defaultClient;
    }

    public static OkHttpClient getNoAuthClient() {
        if (noAuthClient == null) {
            noAuthClient = buildClient(BaseApplication.getInstance(), null, null, clientAuthInterceptor);
        }
        return noAuthClient;
    }

    public static OkHttpClient getAuthenticatedClient() {
        if (authenticatedClient == null) {
            // The authenticator goes in twice: as OkHttp's Authenticator, consulted on 401
            // responses, and as an application interceptor ahead of clientAuthInterceptor.
            authenticatedClient = buildClient(BaseApplication.getInstance(), authenticator, CacheUtils.getHttpCacheDir(BaseApplication.getInstance()), authenticator, clientAuthInterceptor);
        }
        return authenticatedClient;
    }
}
