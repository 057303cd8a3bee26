// Stand-in for the xUtils HTTP client: sends a real request with HttpURLConnection on a background
// thread and reports the answer to a RequestCallBack on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpUtils {
    /**
     * System property naming a base URL (e.g. "http://127.0.0.1:8080"). When set, requests to the
     * app's own hosts go to that base instead, keeping path and query.
     */
    public static final String SERVER_PROPERTY = "onehundred.server";

    private static final List<String> APP_HOSTS =
            Arrays.asList("api.app.example", "api.service.example", "server.checkin.example");
    private static final int TIMEOUT_MS = 5000;
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final ExecutorService EXECUTOR = createExecutor();

    /**
     * Nothing is returned here, while the real send returns an HttpHandler that can cancel the
     * request. This stub only ever calls onSuccess or onFailure and never onStart or onLoading.
     */
    public void send(HttpRequest.HttpMethod method, String url, RequestParams params,
            RequestCallBack<String> callBack) {
        String body = params.toFormBody();
        String target = resolveUrl(url);
        EXECUTOR.execute(() -> {
            try {
                ResponseInfo<String> info = new ResponseInfo<String>();
                info.result = execute(method, target, body);
                postToMain(() -> callBack.onSuccess(info));
            } catch (HttpException e) {
                postToMain(() -> callBack.onFailure(e, e.getMessage()));
            }
        });
    }

    /** Runs the request on the calling thread; returns the body of a 2xx answer. */
    private static String execute(HttpRequest.HttpMethod method, String url, String body)
            throws HttpException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(false);
            connection.setRequestMethod(method.name());
            if (method == HttpRequest.HttpMethod.POST) {
                byte[] bytes = body.getBytes(UTF_8);
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(bytes.length);
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                throw new HttpException("HTTP " + code + " " + connection.getResponseMessage());
            }
            return readBody(connection);
        } catch (IOException e) {
            throw new HttpException(e.toString(), e);
        } catch (RuntimeException e) {
            // e.g. an unparseable URL or a refused request method
            throw new HttpException(e.toString(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readBody(HttpURLConnection connection) throws IOException {
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return new String(bytes.toByteArray(), UTF_8);
        } finally {
            in.close();
        }
    }

    /** Sends the app's own hosts to the server named by SERVER_PROPERTY, when it is set. */
    static String resolveUrl(String url) {
        String base = System.getProperty(SERVER_PROPERTY);
        if (url == null || base == null || base.trim().isEmpty()) {
            return url;
        }
        try {
            URL parsed = new URL(url);
            String protocol = parsed.getProtocol().toLowerCase(Locale.ROOT);
            String host = parsed.getHost().toLowerCase(Locale.ROOT);
            if (!(protocol.equals("http") || protocol.equals("https"))
                    || !APP_HOSTS.contains(host)) {
                return url;
            }
            base = base.trim();
            while (base.endsWith("/")) {
                base = base.substring(0, base.length() - 1);
            }
            String file = parsed.getFile();
            return base + (file.startsWith("/") ? file : "/" + file);
        } catch (MalformedURLException e) {
            return url;
        }
    }

    private static void postToMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    private static ExecutorService createExecutor() {
        final AtomicInteger count = new AtomicInteger();
        ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), runnable -> {
                    Thread thread = new Thread(runnable, "HttpUtils-" + count.incrementAndGet());
                    thread.setDaemon(true);
                    return thread;
                });
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
