package network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

/**
 * A form POST (or any method) whose answer is read as text; it queues itself on the app's one
 * request queue when made.
 */
public class AdsRequest extends StringRequest {

    private static RequestQueue queue;

    private final Map<String, String> params;

    public AdsRequest(Context context, int method, String url, Map<String, String> params,
                      Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.params = params;
        queue(context).add(this);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    /** The request queue shared by every request of the app, made on first use. */
    static synchronized RequestQueue queue(Context context) {
        if (queue == null) queue = Volley.newRequestQueue(context.getApplicationContext());
        return queue;
    }
}
