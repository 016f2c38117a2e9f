package network;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

/**
 * Fetches an icon as a bitmap; it queues itself on the app's request queue when made.
 */
public class IconRequest extends ImageRequest {

    public IconRequest(Context context, String url, Response.Listener<Bitmap> listener,
                       int maxWidth, int maxHeight, ImageView.ScaleType scaleType,
                       Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
        super(url, listener, maxWidth, maxHeight, scaleType, decodeConfig, errorListener);
        AdsRequest.queue(context).add(this);
    }
}
