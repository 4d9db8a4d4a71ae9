package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for xUtils' HttpUtils, written for this project: sends the request with HttpURLConnection on a
 * background thread and calls the RequestCallBack on the main thread (onStart, then onSuccess with the body
 * text or onFailure). The timeout applies to both connecting and reading.
 */
public class HttpUtils {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
        Thread thread = new Thread(r, "xUtils-http");
        thread.setDaemon(true);
        return thread;
    });

    private final int timeout;

    public HttpUtils() {
        this(15 * 1000);
    }

    public HttpUtils(int connTimeout) {
        this.timeout = connTimeout;
    }

    /**
     * Returns nothing, unlike xUtils' send, which returns an HttpHandler the caller can use to
     * cancel the request, so a request sent through this stub cannot be stopped.
     */
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(callBack::onStart);
        EXECUTOR.execute(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(timeout);
                conn.setReadTimeout(timeout);
                conn.setRequestMethod(method.name());
                if (params != null) {
                    HttpEntity entity = params.getEntity();
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
                    conn.setFixedLengthStreamingMode(entity.getContentLength());
                    try (OutputStream out = conn.getOutputStream()) {
                        entity.writeTo(out);
                    }
                }
                int code = conn.getResponseCode();
                if (code >= 300) {
                    final String msg = code + " " + conn.getResponseMessage();
                    conn.disconnect();
                    main.post(() -> callBack.onFailure(new HttpException(msg), msg));
                    return;
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = conn.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
                }
                String charset = "UTF-8";
                String contentType = conn.getContentType();
                if (contentType != null && contentType.toLowerCase().contains("charset=")) {
                    charset = contentType.substring(contentType.toLowerCase().indexOf("charset=") + 8).split(";")[0].replace("\"", "").trim();
                }
                @SuppressWarnings("unchecked")
                final ResponseInfo<T> info = new ResponseInfo<T>((T) body.toString(charset));
                main.post(() -> callBack.onSuccess(info));
            } catch (Exception e) {
                final String msg = e.getMessage() != null ? e.getMessage() : e.toString();
                main.post(() -> callBack.onFailure(new HttpException(e), msg));
            }
        });
    }
}
