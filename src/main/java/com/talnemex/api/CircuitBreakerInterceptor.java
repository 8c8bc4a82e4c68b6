/*
 * Short-circuits requests to an endpoint path that recently failed, rethrowing the stored
 * exception instead of contacting the server. intercept checks the failures map first; on a miss
 * it proceeds and records server errors, rate limiting and most I/O failures under the request's
 * encoded path. An entry holding an error expires 30 s after it was recorded and is dropped on its
 * next lookup. The map is concurrent because OkHttp runs intercept on many threads at once.
 */
package com.talnemex.api;

import com.talnemex.utils.DebugLog;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.UnknownHostException;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class CircuitBreakerInterceptor implements Interceptor {
    // Recent failures keyed by encoded request path
    private final ConcurrentHashMap<String, Failure> failures = new ConcurrentHashMap<>(16);

    private Response cachedResponse(Response response) {
        return response.newBuilder()
                .body(ResponseBody.create(MediaType.parse("text/plain"), ""))
                .build();
    }

    private Failure getOpenCircuit(String pathSegment) {
        Failure f = failures.get(pathSegment);
        if (f != null) {
            long timeout = f.error == null ? 60000 : 30000;
            // Example: an error recorded at t=0 still blocks a request at t=29999 ms; at t=30001
            // the entry is removed and the request goes through.
            if (System.currentTimeMillis() - f.timestamp > timeout) {
                failures.remove(pathSegment);
                return null;
            }
        }
        return f;
    }

    private void recordApiError(String pathSegment, ApiError e) {
        // Example: 503 gives 503/100 == 5 and 429 matches directly, so both open the circuit; 404
        // gives 4 and is only rethrown.
        final int status = e.getStatus();
        // Only server errors and rate limiting open the circuit
        if (status / 100 == 5 || status == 429) {
            DebugLog.e(this, "Add to Circuit breaker. Error Code ", status, ". Endpoint ", pathSegment);
            failures.put(pathSegment, new Failure(e, System.currentTimeMillis()));
        }
    }

    private void recordIoError(String pathSegment, IOException e) {
        DebugLog.e(this, "Add to Circuit breaker. IO exception ", e, ". Endpoint ", pathSegment);
        failures.put(pathSegment, new Failure(e, System.currentTimeMillis()));
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request request = chain.request();
        final String pathSegment = request.url().encodedPath();
        final Failure failure = getOpenCircuit(pathSegment);
        if (failure != null) {
            DebugLog.e(this, "Break circuit for ", pathSegment);
            if (failure.error != null) {
                throw failure.error;
            } else {
                return cachedResponse(failure.response);
            }
        } else {
            // The first catch rethrows without recording, so lost connectivity, timeouts
            // (SocketTimeoutException is an InterruptedIOException) and cancellation never open
            // the circuit.
            try {
                return chain.proceed(request);
            } catch (UnknownHostException | InterruptedIOException | OfflineError | CanceledException e) {
                throw e;
            } catch (ApiError e) {
                recordApiError(pathSegment, e);
                throw e;
            } catch (IOException e) {
                recordIoError(pathSegment, e);
                throw e;
            }
        }
    }

    private static class Failure {
        private final IOException error;
        private final Response response;
        private final long timestamp;

        public Failure(IOException error, long timestamp) {
            this.error = error;
            this.response = null;
            this.timestamp = timestamp;
        }
    }
}
