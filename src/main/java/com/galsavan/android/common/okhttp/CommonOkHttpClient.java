/*
 * Builds one shared OkHttpClient when the class loads and sends every request through it
 * asynchronously, with the results going to a CommonCallback. The client has fixed timeouts and
 * follows redirects. It also re-sends requests whose responses are unsuccessful through
 * RetryInterceptor and checks hostnames with the platform's default verifier. Its SSL socket
 * factory comes from SslHelper, and a reflection check decides which sslSocketFactory overload of
 * the builder is used.
 */
package com.galsavan.android.common.okhttp;

import android.util.Log;

import com.galsavan.android.common.okhttp.response.CommonCallback;
import com.galsavan.android.common.okhttp.ssl.SslHelper;
import com.galsavan.android.common.reflect.ReflectionUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CommonOkHttpClient {
    private static final String logTag = CommonOkHttpClient.class.getSimpleName();
    /**
     * Built once in the static block below and shared by sendRequest and post, so every call uses
     * the same settings and connection pool.
     */
    private static OkHttpClient client = null;
    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(45, TimeUnit.SECONDS);
        builder.writeTimeout(45, TimeUnit.SECONDS);
        builder.followRedirects(true);
        builder.addInterceptor(new RetryInterceptor(2));
        // Hostnames are checked by HttpsURLConnection's default verifier, not by OkHttp's own.
        builder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        });
        // If the builder has the two-argument overload, it is called by reflection with
        // SslHelper's trust manager. Otherwise the one-argument overload is called directly.
        if (!ReflectionUtil.existsInstanceMethod(builder, "sslSocketFactory",
                new Class<?>[] { SSLSocketFactory.class, X509TrustManager.class })) {
            Log.i(logTag, "# >>> [C] sslSocketFactory(SSLSocketFactory sslSocketFactory)");
            builder.sslSocketFactory(SslHelper.getSslSocketFactory());
        } else {
            Log.i(logTag, "# >>> [C] sslSocketFactory(SSLSocketFactory sslSocketFactory, X509TrustManager trustManager)");
            SSLSocketFactory sslSocketFactory = SslHelper.getSslSocketFactory();
            X509TrustManager trustManager = SslHelper.getTrustManager();
            ReflectionUtil.invokeInstanceMethod(builder, "sslSocketFactory",
                    new Class<?>[] { SSLSocketFactory.class, X509TrustManager.class },
                    new Object[] { sslSocketFactory, trustManager });
        }
        client = builder.build();
    }

    /**
     * Re-sends the same request while the response is unsuccessful (status outside 200–299), up to
     * retryCount more times. With a count of 2, a server that keeps answering 500 is hit three
     * times, and the third response is returned as it is. An IOException from proceed is not
     * caught, so a network failure ends the loop at once.
     */
    private static class RetryInterceptor implements Interceptor {
        private static final String logTag = RetryInterceptor.class.getSimpleName();
        private int retryCount = 0;

        public RetryInterceptor(int count) {
            retryCount = count;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Response response = chain.proceed(request);
            int counter = 0;
            while (!response.isSuccessful() && counter < retryCount) {
                ++counter;
                try {
                    // Each failed response is closed before the next proceed so that its body and
                    // connection are released.
                    response.close();
                } catch (Exception e) {}
                response = chain.proceed(request);
            }
            return response;
        }
    };

    /**
     * The request is enqueued, not run here, so the method returns at once and callback runs later
     * on OkHttp's dispatcher thread. The returned Call can be used to cancel it.
     */
    public static Call sendRequest(Request request, CommonCallback callback) {
        Call call = client.newCall(request);
        call.enqueue(callback);
        return call;
    }

    /**
     * Behaves exactly like sendRequest. The HTTP method comes from the request itself, not from
     * this method's name.
     */
    public static Call post(Request request, CommonCallback callback) {
        Call call = client.newCall(request);
        call.enqueue(callback);
        return call;
    }
}
