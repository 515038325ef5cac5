/*
 * Requests one order by id on a fresh background thread and posts one callback to the main thread.
 * doSuccess gets the reply's data element when success is true, doError gets its message
 * otherwise, and connErr runs when connecting, reading or parsing throws. The shared instance's
 * handler is bound to the main looper, so callbacks may touch views.
 */
package com.taltanix.daijia.consumer.zteknuaixiansiji.app;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 接口请求:在子线程发请求,在主线程回调
 */
public class Api {
    private static Api instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized Api getInstance() {
        if (instance == null) {
            instance = new Api();
        }
        return instance;
    }

    public interface ApiCallbackJson1 {
        void doSuccess(JsonElement data);

        void doError(String message);

        void connErr();
    }

    //根据订单id查询一个订单,接口返回 {"success": …, "message": …, "data": …}
    public void findOne(final String url, final long orderId, final ApiCallbackJson1 callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Runnable answer;
                try {
                    // The id is appended right after url, so url must already end in the query
                    // separator: a base ending in '?' with orderId 7 gives '...?orderId=7'.
                    HttpURLConnection conn = (HttpURLConnection) new URL(url + "orderId=" + orderId).openConnection();
                    JsonObject reply;
                    // The reader is closed and the connection disconnected even when parsing
                    // throws; a reply that is not a JSON object, or an error status that makes
                    // getInputStream throw, lands in the catch below.
                    try (Reader reader = new InputStreamReader(conn.getInputStream(), "UTF-8")) {
                        reply = JsonParser.parseReader(reader).getAsJsonObject();
                    } finally {
                        conn.disconnect();
                    }
                    final JsonElement data = reply.get("data");
                    final String message = reply.has("message") ? reply.get("message").getAsString() : null;
                    // A missing success key counts as failure, and data may be null here when the
                    // reply has no data key.
                    if (reply.has("success") && reply.get("success").getAsBoolean()) {
                        answer = new Runnable() {
                            @Override
                            public void run() {
                                callback.doSuccess(data);
                            }
                        };
                    } else {
                        answer = new Runnable() {
                            @Override
                            public void run() {
                                callback.doError(message);
                            }
                        };
                    }
                } catch (Exception e) {
                    //连不上或返回的数据无法解析
                    answer = new Runnable() {
                        @Override
                        public void run() {
                            callback.connErr();
                        }
                    };
                }
                handler.post(answer);
            }
        }).start();
    }
}
