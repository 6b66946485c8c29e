/*
 * An OkHttp Callback that stores each outcome in its result field and hands it to onCallback,
 * whose base version only logs it as JSON. A successful body becomes result.data with status 1,
 * decoded with the encode charset when that is set; failures and errors record the exception
 * message in summary.
 */
package com.brimevo.comm;

import com.brimevo.model.JsonResult;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class HttpResult implements Callback {
    public int status = 0;
    public int cachetime = 0;
    public String encode = null;

    /**
     * One JsonResult per instance, reused across calls, so a cached copy and later deliveries
     * share the same object.
     */
    public JsonResult result = new JsonResult();

    @Override
    public void onFailure(Call call, IOException e) {
        try {
            LogUnit.i("Http.Failure",call.request().url().toString(), e);
            if (e != null) {
                result.summary = e.getMessage();
            }
            onCallback(result);
        } catch (Exception ee) {
            if (e.getMessage() != null)
                LogUnit.i("http.fail", e.getMessage());
            else
                ee.printStackTrace();
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            // A non-2xx response still reaches onCallback with status and data unchanged.
            if (response.isSuccessful()) {
                result.status = 1;
                String rs = null;
                if (encode != null) {
                    rs = new String(response.body().bytes(), encode);
                } else {
                    rs = response.body().string();
                }

                if (rs != null) {
                    result.data = rs;
                } else {
                    result.summary = "data is empty!";
                }

                // Stored under the request URL only when cachetime exceeds 10, so a request made
                // through HttpHelper.get with cachetime 5 is never stored.
                if (cachetime > 10 && HttpHelper.Caches != null) {
                    String url = response.request().url().toString();
                    HttpHelper.Caches.remove(url);
                    HttpHelper.Caches.put(url,result);
                }
            }
        } catch (Exception e) {
            try {
                LogUnit.i("Http.Response Error",call.request().url().toString(), e);
                result.summary = e.getMessage();
            } catch (Exception ee) { }
        }

        onCallback(result);
    }

    public void onCallback(JsonResult result) {
        LogUnit.i("Http.Response",JSONHelper.ToJSONString(result));
    }
}
