/*
 * Keeps one process-wide OkHttp client and sends form-encoded requests through it. getInstance
 * lazily creates the singleton. Its constructor configures timeouts, a custom DNS resolver,
 * pooling and TLS from SslUtils, then registers the client under HttpConstants.defaultClientKey.
 * Both send methods look the client up by postKey and attach the shared header set from
 * getHeaders. postAsynBackString enqueues the call and reports through an OkHttp Callback such as
 * MainThreadCallback; postSynBackString blocks and returns the body text.
 */
package com.obmenia.sdk.okhttp;

import android.os.Build;
import android.webkit.WebSettings;

import com.obmenia.BeSdk;
import com.obmenia.sdk.net.service.HttpDnsResolver;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpManger {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private volatile static OkHttpManger sInstance;
    private int readTimeout = 15 * 1000; // 读取超时时间
    private int connectTimeout = 15 * 1000; // 连接超时时间
    private int writeTimeout = 10 * 1000; // 写入超时时间
    /**
     * Maps a key to a client; only defaultClientKey is registered, so a postKey that is not in
     * this map makes clients.get return null.
     */
    private Map<String, OkHttpClient> clients;
    private Headers.Builder headersBuilder;
    private RequestBody requestBody;

    public OkHttpManger() {
        clients = new HashMap<>();
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                .dns(new HttpDnsResolver())
                .connectionPool(new ConnectionPool(10, 10, TimeUnit.SECONDS))
                .hostnameVerifier(SslUtils.createHostnameVerifier())
                .followRedirects(true);
        SslUtils.SslConfig sslConfig = SslUtils.createSslConfig();
        // When createSslConfig fails it returns null, and OkHttp then keeps its own TLS setup.
        if (sslConfig != null) {
            builder.sslSocketFactory(sslConfig.socketFactory, sslConfig.trustManager);
        }
        OkHttpClient client = builder.build();
        // Allows up to 10 concurrent asynchronous calls to the same host.
        client.dispatcher().setMaxRequestsPerHost(10);
        clients.put(HttpConstants.defaultClientKey, client);
    }

    /**
     * Builds the header set once and caches it; callers call build() on it, so each request gets
     * its own snapshot. On API 17 and above the first call needs BeSdk's application for the user
     * agent.
     */
    public synchronized Headers.Builder getHeaders() {
        if (headersBuilder != null) {
            return headersBuilder;
        }
        headersBuilder = new Headers.Builder()
                .add("Accept-Charset", HttpConstants.charset)
                .add("Accept-Encoding", HttpConstants.charset)
                .add("Accept", HttpConstants.charset)
                .add("Content-Type", HttpConstants.charset)
                .add("Cache-Control", "no-cache")
                .add("Pragma", "no-cache");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            headersBuilder.add("User-Agent", WebSettings.getDefaultUserAgent(BeSdk.getInstance().getApplication()) + "; JXTW");
        } else {
            // Below API 17 a fixed user agent string is used instead.
            headersBuilder.add("User-Agent", "Mozilla/5.0 (Linux; U; Android 2.1-update1; de-de; HTC Desire 1.19.161.5 Build/ERE27) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17; JXTW");
        }
        return headersBuilder;
    }

    public static OkHttpManger getInstance() {
        if (sInstance == null) {
            synchronized (OkHttpManger.class) {
                if (sInstance == null) {
                    sInstance = new OkHttpManger();
                }
            }
        }

        return sInstance;
    }

    /**
     * A requestType equal to requestTypePost (1) sends content as a form-urlencoded POST body. Any
     * other value sends a GET with content appended as the query, e.g. reqUrl R and content
     * a=1&b=2 request R?a=1&b=2. The callback runs on OkHttp's dispatcher threads.
     */
    public void postAsynBackString(String reqUrl, int requestType, String postKey, String content, Callback callback) {
        Request.Builder request = new Request.Builder().url(reqUrl);
        request.headers(getHeaders().build());
        if (HttpConstants.requestTypePost == requestType) {
            HttpConstants.method = "POST";
            RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), content);
            if (body != null) {
                request.method("POST", body);
            }
        } else {
            HttpConstants.method = "GET";
            request.url(String.format("%s?%s", reqUrl, content));
        }
        Call call = clients.get(postKey).newCall(request.build());
        call.enqueue(callback);
    }

    /**
     * Blocks the calling thread, so it must not run on the Android main thread; it always POSTs
     * content as a form body and returns the body text whatever the status.
     */
    public String postSynBackString(String reqUrl, String postKey, String content) {
        Request.Builder request = new Request.Builder().url(reqUrl);
        request.headers(getHeaders().build());
        HttpConstants.method = "POST";
        Request httpRequest = request
                .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), content))
                .build();
        if (requestBody != null) {
            request.method(HttpConstants.method, requestBody);
        }
        Call call = clients.get(postKey).newCall(httpRequest);
        String resultData;
        try {
            resultData = call.execute().body().string();
        } catch (IOException e) {
            // An IOException is not thrown to the caller but returned as JSON text such as
            // {"ret":0,"msg":"<exception message>"}.
            JSONObject jsonO = new JSONObject();
            try {
                jsonO.put("ret", 0);
                jsonO.put("msg", e.getMessage());
            } catch (JSONException e1) {

            }
            resultData = jsonO.toString();
        }
        return resultData;
    }
}
