/*
 * Sends HTTP GET requests on a new background thread and hands each answer or error back on the
 * main thread through a ResponseListner. Collection builds one request URL on top of BACKEND, in
 * this order: the table parameter, then any child, join and cols filters, then an api parameter.
 * setOnSingleValueListener sets that parameter to select and parses the answer as a JSON array
 * into a DataSnap. push sets it to push and passes the answer on as the new key. Each Collection
 * holds its own Uri.Builder, so filters added on one never reach another.
 */
package com.zentatix.tntn.DBase;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;

/**
 * Client of the backend at https://api.sample-host.example/web/: plain GET requests (webServer),
 * one-shot queries and pushes of a table (collection). Every answer comes back on the main thread.
 */
public class DBase {

    static final String BACKEND = "https://api.sample-host.example/web/";
    /**
     * Connect and read timeout in milliseconds for Collection requests, 20 seconds each.
     */
    static final int TIMEOUT = 20000;

    /**
     * Bound to the main looper so that listener callbacks run on the UI thread and may touch
     * views.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The context is not needed: requests go straight to the backend.
     */
    public DBase(Context context) {
    }

    /**
     * The body is read as ISO-8859-1 when the answer names no charset, as the callers expect.
     */
    public void webServer(final String url, final int timeoutMs, final ResponseListner listener) {
        // A new thread for each call keeps network work off the main thread, where Android refuses
        // it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = get(url, timeoutMs);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCompliteListener(body);
                        }
                    });
                } catch (final Exception e) {
                    // Any failure, including a non-200 status thrown by get, reaches
                    // onErrorListener as the exception's toString, for example
                    // "java.lang.Exception: HTTP 404".
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onErrorListener(String.valueOf(e));
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Blocks until the whole body is read, then decodes it with the charset named after charset=
     * in the Content-Type.
     */
    static String get(String url, int timeoutMs) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        try {
            // Only status 200 counts as success; a 201 or 204 answer throws as well.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            String type = connection.getContentType();
            // For "application/json; charset=utf-8" the text after charset= is "utf-8"; a type
            // without charset= takes the fallback.
            String charset = type != null && type.contains("charset=") ? type.substring(type.indexOf("charset=") + 8) : "ISO-8859-1";
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which stops the copy.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(charset);
        } finally {
            // Runs on both the success and the exception path.
            connection.disconnect();
        }
    }

    /**
     * A new query or push on the table at each call.
     */
    public Collection collection(String table) {
        return new Collection(table);
    }

    public class Collection {
        /**
         * Every chained call on this Collection appends its parameters to this one builder, in
         * call order.
         */
        final Uri.Builder url;

        Collection(String table) {
            // The table name is the first query parameter; appendQueryParameter encodes it.
            url = Uri.parse(BACKEND).buildUpon().appendQueryParameter("table", table);
        }

        /**
         * Every child must hold for a row to be returned.
         */
        public Collection child(String column, Object value) {
            // Repeated calls add repeated c/v pairs in call order, e.g. child("a",1).child("b",2)
            // gives c=a&v=1&c=b&v=2; String.valueOf turns a null value into "null".
            url.appendQueryParameter("c", column).appendQueryParameter("v", String.valueOf(value));
            return this;
        }

        public Collection join(String table, String on) {
            url.appendQueryParameter("join", table).appendQueryParameter("on", on);
            return this;
        }

        public Collection cols(String cols) {
            url.appendQueryParameter("cols", cols);
            return this;
        }

        /**
         * Sends the query once: onDataChange gets the rows, or null when there is none.
         */
        public void setOnSingleValueListener(final OnValueEventListener listener) {
            // The api parameter comes after all the filters.
            url.appendQueryParameter("api", "select");
            webServer(url.toString(), TIMEOUT, new ResponseListner() {
                @Override
                public void onCompliteListener(String response) {
                    DataSnap snap;
                    try {
                        // A body that is not a JSON array, or whose elements are not objects, goes
                        // to onCancel instead of onDataChange.
                        snap = new DataSnap(new JSONArray(response));
                    } catch (Exception e) {
                        listener.onCancel(String.valueOf(e));
                        return;
                    }
                    // An empty array [] is reported as null, so callers test for null rather than
                    // for an empty list.
                    listener.onDataChange(snap.getChildren().isEmpty() ? null : snap);
                }

                @Override
                public void onErrorListener(String response) {
                    listener.onCancel(response);
                }
            });
        }

        /**
         * Stores the model's fields as a new row; onSucces gets the row's key.
         */
        public void push(Object model, final SetValueListener listener) {
            url.appendQueryParameter("api", "push");
            try {
                // getDeclaredFields lists only the class's own fields, private ones included, so
                // inherited fields are not sent; each field becomes a c/v pair named after it.
                for (Field field : model.getClass().getDeclaredFields()) {
                    // Static constants and synthetic fields, such as an inner class's reference to
                    // its outer instance, are skipped.
                    if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                        field.setAccessible(true);
                        child(field.getName(), field.get(model));
                    }
                }
            } catch (IllegalAccessException e) {
                // Reported at once on the calling thread, before any request is sent.
                listener.onFailed(String.valueOf(e));
                return;
            }
            webServer(url.toString(), TIMEOUT, new ResponseListner() {
                @Override
                public void onCompliteListener(String response) {
                    // The body is passed on unchanged as the key.
                    listener.onSucces(response);
                }

                @Override
                public void onErrorListener(String response) {
                    listener.onFailed(response);
                }
            });
        }
    }

    public interface ResponseListner {
        void onCompliteListener(String response);

        void onErrorListener(String response);
    }

    public interface OnValueEventListener {
        void onDataChange(DataSnap query);

        void onCancel(String error);
    }

    public interface SetValueListener {
        void onSucces(String key);

        void onFailed(String error);
    }
}
