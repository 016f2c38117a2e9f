/*
 * Reports ad events to a statistics endpoint. Each public method builds a form parameter map
 * tagged with key_code and hands it to sendStatistics, which issues a POST through AdsRequest.
 * impression and click include a developer id, but sendInstall does not. Responses and errors are
 * both ignored, so callers get no result.
 */
package events;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import network.AdsRequest;

import network.SslHelper;

import java.util.HashMap;
import java.util.Map;

public class StatisticsSender {
    private Context context;

    public StatisticsSender(Context context) {
        this.context = context;
    }

    public void impression(String idDeveloper, String platform, String packageName,
                           String countryCode, String type) {
        Map<String, String> params = new HashMap<>();
        params.put("key_code", "impression");
        params.put("id_developer", idDeveloper);
        params.put("platform", platform);
        params.put("package_name", packageName);
        params.put("country_code", countryCode);
        params.put("type", type);

        sendStatistics(params);
    }

    public void click(String idDeveloper, String platform, String packageName, String countryCode,
                      String type) {
        Map<String, String> params = new HashMap<>();
        params.put("key_code", "click");
        params.put("id_developer", idDeveloper);
        params.put("platform", platform);
        params.put("package_name", packageName);
        params.put("country_code", countryCode);
        params.put("type", type);

        sendStatistics(params);
    }

    /**
     * Package-private and without a developer id; it is called by the install receiver after its
     * five-minute check.
     */
    void sendInstall(String platform, String packageName, String countryCode, String type) {
        Map<String, String> params = new HashMap<>();
        params.put("key_code", "install");
        params.put("platform", platform);
        params.put("package_name", packageName);
        params.put("country_code", countryCode);
        params.put("type", type);

        sendStatistics(params);
    }

    private void sendStatistics(final Map<String, String> params) {
        // SslHelper's setup runs before every request.
        SslHelper.sslConnection();
        // The new AdsRequest is not stored or added to a queue here, so whether it is sent depends
        // on its constructor.
        new AdsRequest(context,
                Request.Method.POST,
                "https://www.adstats.example/RegisterStatistics",
                params,
                new Response.Listener<String>() {
                    // Left empty, so the response body is discarded.
                    @Override
                    public void onResponse(String response) {

                    }
                },
                new Response.ErrorListener() {
                    // Left empty, so a failed post is neither retried nor reported.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
    }
}
