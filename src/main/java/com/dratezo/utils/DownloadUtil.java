/*
 * download() builds the request on the caller's thread and enqueues it on OkHttp's own threads,
 * which stream the body into dir/fileName. Progress, success and failure are posted to the main
 * looper through mMainHandler. Each instance keeps one client, so its downloads share that
 * client's connection pool and dispatcher threads.
 */
package com.dratezo.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a file into a folder over OkHttp; the listener is called back on the main thread.
 */
public class DownloadUtil {
    private final OkHttpClient mClient = new OkHttpClient();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * @param fileName the name to save under; null takes the url's last path segment
     */
    public void download(String url, String dir, String fileName, final OnDownloadListener listener) {
        if (fileName == null) {
            fileName = Uri.parse(url).getLastPathSegment();
        }
        final File file = new File(dir, fileName);
        final Request request;
        try {
            // A malformed url throws here. onFail is then called at once on the caller's thread,
            // not posted to the main thread.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            listener.onFail(e);
            return;
        }
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(listener, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                try {
                    // A status outside 200-299 becomes an IOException and reaches onFail the same
                    // way a network error does.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + call.request().url());
                    }
                    file.getParentFile().mkdirs();
                    // -1 when the server sends no length; progress then stays at 0 until success.
                    long total = body.contentLength();
                    long done = 0;
                    int lastPercent = -1;
                    byte[] buffer = new byte[8192];
                    InputStream in = body.byteStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        int count;
                        while ((count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                            done += count;
                            // Computed in long, so done * 100 cannot overflow for large files.
                            // With total 20000, 8192 bytes give 40, 16384 give 81, and 20000 give
                            // 100. Only a changed value is posted, so a body of its declared
                            // length yields at most 101 progress calls.
                            final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                mMainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onProgress(percent);
                                    }
                                });
                            }
                        }
                    } finally {
                        // Closed even when a read or write fails; the input stream closes with the
                        // response below.
                        out.close();
                    }
                    // Posted after the stream is closed, so onSuccess sees the whole file.
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(file);
                        }
                    });
                } catch (IOException e) {
                    fail(listener, e);
                } finally {
                    // Closing the response releases the connection on success and failure alike.
                    response.close();
                }
            }
        });
    }

    private void fail(final OnDownloadListener listener, final Exception e) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFail(e);
            }
        });
    }

    /**
     * The app's external cache folder, or its internal one when there is no external storage.
     */
    public String getCacheDirectory(Context context) {
        // getExternalCacheDir() returns null when external storage is not available.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }

    public interface OnDownloadListener {
        void onProgress(int progress);

        void onSuccess(File file);

        void onFail(Exception e);
    }
}
