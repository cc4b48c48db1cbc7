// Stand-in for xUtils 2.x (com.lidroid.xutils), written for this project: HTTP with
// java.net.HttpURLConnection on a background thread; the callbacks run on the main thread.
// POST sends the RequestParams as an application/x-www-form-urlencoded (UTF-8) body, GET puts
// them in the query string.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
    /** Daemon threads, so a pending request never keeps the JVM alive. Also used by BitmapUtils. */
    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "xutils-stand-in");
        t.setDaemon(true);
        return t;
    });
    private static final int TIMEOUT_MS = 15000;

    public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
        send(method, url, null, callBack);
    }

    /**
     * Returns nothing, unlike xUtils 2.x, whose send returns an HttpHandler that can cancel the
     * request. Here a request, once started, cannot be stopped by the caller.
     */
    public void send(final HttpRequest.HttpMethod method, String url, RequestParams params,
            final RequestCallBack<String> callBack) {
        final String form = params == null ? "" : params.toString();
        final String target = method == HttpRequest.HttpMethod.GET && !form.isEmpty()
                ? url + (url.contains("?") ? "&" : "?") + form : url;
        run(callBack, () -> {
            HttpURLConnection conn = open(target);
            if (method == HttpRequest.HttpMethod.POST) {
                byte[] body = form.getBytes(StandardCharsets.UTF_8);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            check(conn);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            copy(conn, bytes, 0, callBack);
            return new ResponseInfo<String>(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        });
    }

    /**
     * Saves url to target. autoResume asks only for the missing tail of an existing file;
     * autoRename renames the file to the name in the answer's Content-Disposition, if any.
     */
    public void download(final String url, final String target, final boolean autoResume,
            final boolean autoRename, final RequestCallBack<File> callBack) {
        // xUtils 2.x returns an HttpHandler from download as well, which can cancel it. This stub
        // returns nothing, so a started download cannot be cancelled.
        run(callBack, () -> {
            File file = new File(target);
            long have = autoResume && file.isFile() ? file.length() : 0;
            HttpURLConnection conn = open(url);
            if (have > 0) {
                conn.setRequestProperty("Range", "bytes=" + have + "-");
            }
            boolean append = check(conn) == HttpURLConnection.HTTP_PARTIAL && have > 0;
            try (OutputStream out = new FileOutputStream(file, append)) {
                copy(conn, out, append ? have : 0, callBack);
            }
            String disposition = conn.getHeaderField("Content-Disposition");
            int at = disposition == null ? -1 : disposition.indexOf("filename=");
            if (autoRename && at >= 0) {
                String name = disposition.substring(at + 9).split(";")[0].replace("\"", "").trim();
                File renamed = new File(file.getParentFile(), new File(name).getName());
                if (!name.isEmpty() && file.renameTo(renamed)) {
                    file = renamed;
                }
            }
            return new ResponseInfo<File>(file);
        });
    }

    private static <T> void run(final RequestCallBack<T> callBack, final Callable<ResponseInfo<T>> task) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(callBack::onStart);
        EXECUTOR.execute(() -> {
            try {
                final ResponseInfo<T> info = task.call();
                main.post(() -> callBack.onSuccess(info));
            } catch (Exception e) {
                final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
                main.post(() -> callBack.onFailure(error, error.getMessage()));
            }
        });
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        return conn;
    }

    private static int check(HttpURLConnection conn) throws IOException, HttpException {
        int code = conn.getResponseCode();
        if (code >= 300) {
            String reason = conn.getResponseMessage();
            throw new HttpException(code, reason != null ? reason : "HTTP " + code);
        }
        return code;
    }

    /** Copies the body, reporting progress to onLoading at most every 200 ms and on the last byte. */
    private static <T> void copy(HttpURLConnection conn, OutputStream out, long done,
            final RequestCallBack<T> callBack) throws IOException {
        Handler main = new Handler(Looper.getMainLooper());
        long length = conn.getContentLengthLong();
        final long total = length < 0 ? -1 : done + length;
        long current = done;
        long lastReport = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = conn.getInputStream()) {
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                current += n;
                long now = System.currentTimeMillis();
                if (now - lastReport >= 200 || current == total) {
                    lastReport = now;
                    final long reported = current;
                    main.post(() -> callBack.onLoading(total, reported, false));
                }
            }
        }
    }
}
