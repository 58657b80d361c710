/*
 * Builds OkHttp clients whose interceptor stamps each request with the app User-Agent and, when
 * given, the stored cookie. When a response has status 200 and carries Set-Cookie headers, the
 * interceptor saves their name=value parts into MainActivity's shared preferences under
 * Constants.SESSION. The helper keeps no state of its own; the cookie string is fixed per client,
 * so a refreshed session reaches requests only through a newly built client. GET and POST request
 * builders supply the requests these clients run.
 */
package com.dorriro.myqueue.utils;

import android.content.Context;

import com.dorriro.myqueue.MainActivity;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 *
 * 網路基礎訪問方法 <-- Only Ok Http
 *
 */
public class OkHttpHelper {
    public OkHttpHelper() { }

    /**
     * 取得 OkHttpClient
     * */
    public OkHttpClient getHttpClient(Context context, final String cookie){
        // The cast runs when the client is built, so any context that is not a MainActivity fails
        // here with ClassCastException.
        final MainActivity activity = ((MainActivity) context);
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        httpBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                Request build;

                // Only the exact empty string skips the Cookie header; any other value is sent as
                // given.
                if ("".equals(cookie)) {
                    build = request.newBuilder()
                            .addHeader("User-Agent", "MQ_ANDROID okhttp/3.10.0")
                            .method(request.method(), request.body())
                            .build();
                }else {
                    build = request.newBuilder()
                            .header("Cookie", cookie)
                            .addHeader("User-Agent", "MQ_ANDROID okhttp/3.10.0")
                            .method(request.method(), request.body())
                            .build();
                }

                Response originalResponse = chain.proceed(build);
                final List<String> headers = originalResponse.headers("Set-Cookie");

                /** 更新 Session */
                if (originalResponse.code() == 200 && !headers.isEmpty()) {
                    // Keeps each name=value part before the first attribute, e.g. "sid=abc; Path=/"
                    // and "lang=ja; Path=/" store "sid=abc; lang=ja".
                    StringBuilder session = new StringBuilder();
                    for (String header : headers) {
                        String[] str = header.split(";");
                        session.append(session.length() > 0 ? "; " : "").append(str[0]);
                    }
                    // The new string replaces the whole stored session, so a cookie missing from
                    // this response is dropped; apply writes in the background.
                    activity.getMySharedPreferences().edit().putString(Constants.SESSION, session.toString()).apply();
                }

                // Other status codes leave the stored session unchanged.
                return originalResponse;
            }
        });
        return httpBuilder.connectTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    }

    /**
     * 取得 Request
     * @param url 網路路徑
     * */
    public Request getRequest(String url) {
        return new Request.Builder().url(url).get().build();
    }

    /**
     * Get Json Request
     * @param type Media Type
     * @param json Json Body
     * @param url 網路路徑
     * */
    public Request postRequest(String type, String json, String url) {
        RequestBody body = RequestBody.create(getMediaType(type), json);
        return new Request.Builder().url(url).post(body).build();
    }

    private MediaType getMediaType(String type) {
        switch (type) {
            case "json": {
                return MediaType.parse("application/json; charset=utf-8");
            }
            // Every type, json or not, yields the same JSON media type; a null type throws
            // NullPointerException from the string switch.
            default: return MediaType.parse("application/json; charset=utf-8");
        }
    }
}
