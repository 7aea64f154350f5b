// Stand-in for the MaxLeap SDKs (not served): their calls go to the REST server the SDK was pointed at
// (TestUtils.useRestServer, the app's stand-in backend on this machine), so what they keep stays there.
package com.maxleap;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class StandInRest {

    /** The answer of one call, on the main thread: the JSON body, or the error text. */
    public interface Result {
        void onDone(JSONObject body, String error);
    }

    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler main = new Handler(Looper.getMainLooper());

    private StandInRest() {
    }

    /** GET path with a where clause (may be null), answering {"results": [...]}. */
    public static void list(String path, JSONObject where, Result result) {
        String query = where == null ? "" : "?where=" + android.net.Uri.encode(where.toString());
        call("GET", path + query, null, result);
    }

    public static void call(String method, String path, JSONObject body, final Result result) {
        call(TestUtils.getRestServer(), method, path, body, result);
    }

    /** A call to the server at base (a Hermes server, say) instead of the REST server. */
    public static void call(String base, String method, String path, JSONObject body, final Result result) {
        RequestBody requestBody = body == null ? (method.equals("GET") || method.equals("DELETE") ? null
                : RequestBody.create(MediaType.get("application/json"), "{}"))
                : RequestBody.create(MediaType.get("application/json"), body.toString());
        Request request = new Request.Builder().url(base + (base.endsWith("/") ? "" : "/") + path)
                .method(method, requestBody).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(result, null, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body().string();
                try {
                    JSONObject json = new JSONObject(text.isEmpty() ? "{}" : text);
                    post(result, response.isSuccessful() ? json : null, response.isSuccessful() ? null : json.optString("errorMessage", text));
                } catch (org.json.JSONException e) {
                    post(result, null, text);
                }
            }
        });
    }

    private static void post(final Result result, final JSONObject body, final String error) {
        main.post(new Runnable() {
            @Override
            public void run() {
                result.onDone(body, error);
            }
        });
    }

    /** The "results" array of a list answer, never null. */
    public static JSONArray results(JSONObject body) {
        JSONArray array = body == null ? null : body.optJSONArray("results");
        return array == null ? new JSONArray() : array;
    }
}
