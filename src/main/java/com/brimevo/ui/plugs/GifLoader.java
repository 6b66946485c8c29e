/*
 * Fetches the bytes at a URL off the UI thread: doInBackground takes the first parameter and hands
 * it to get, which URL-decodes the string, makes one blocking request with a shared OkHttp client
 * and reads the whole body into memory. Every failure path, including a null URL, a bad status, an
 * I/O error or running out of memory, gives a null result rather than an exception, so an
 * onPostExecute override must handle null.
 */
package com.brimevo.ui.plugs;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.apache.commons.io.IOUtils;

public class GifLoader extends AsyncTask <String, Void, byte[]> {

    private static final String TAG = "GifLoader";
    /**
     * One client serves every load, so all tasks share its connection pool.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    @Override
    protected byte[] doInBackground(String... params) {
        String url = params[0];
        if (url == null) {
            return null;
        }
        try {
            return get(url);
        } catch (OutOfMemoryError oom) {
            Log.e(TAG, "GifDecode OOM: " + url, oom);
            return null;
        }
    }

    public static byte[] get(String url) {
        InputStream in = null;
        try {
            // The string is decoded before parsing, so an escaped form such as %3A becomes a colon
            // before the URL is built.
            String uri = URLDecoder.decode(url, "UTF-8");

            URL u = new URL(uri);
            Request request = new Request.Builder().url(u).build();
            okhttp3.Response response = CLIENT.newCall(request).execute();
            in = response.body().byteStream();
            // A not-found or error status gives null, as any other failure does.
            return response.isSuccessful() ? IOUtils.toByteArray(in) : null;
        } catch (MalformedURLException e) {
            Log.d(TAG, "Malformed URL", e);
            return null;
        } catch (OutOfMemoryError e) {
            Log.d(TAG, "Out of memory", e);
            return null;
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, "Unsupported encoding", e);
            return null;
        } catch (IOException e) {
            Log.d(TAG, "IO exception", e);
            return null;
        } finally {
            // The body stream is closed on every path that opened it, including a failed status.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
