/*
 * Builds each row of the ad list from an AdObject. A recycled row is reused, and a new one is
 * inflated from the layout resource given to the constructor. The icon is looked up in the shared
 * AdCache bitmap map by the ad's icon name, with a placeholder drawable when that name has no
 * bitmap yet. The title and description then go into their text views.
 */
package adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrarel.ads.R;

import cache.AdCache;

import objects.AdObject;

/**
 * Rows of the ad list: the cached icon, the title and the description of each ad.
 */
public class AdListAdapter extends ArrayAdapter<AdObject> {

    /**
     * Layout inflated for rows that have no recycled view to reuse.
     */
    private int resource;

    public AdListAdapter(Context context, int resource) {
        super(context, resource);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        AdObject ad = getItem(position);
        Bitmap icon = AdCache.getBitmapHashMap().get(ad.getIcon());
        ImageView iconView = row.findViewById(R.id.ivIconHd);
        // A recycled row may still show another ad's bitmap, so the placeholder has to be set
        // whenever this ad's icon is not in the cache.
        if (icon != null) iconView.setImageBitmap(icon);
        else iconView.setImageResource(R.drawable.gap_icon_placeholder);
        ((TextView) row.findViewById(R.id.tvAppTitle)).setText(ad.getName());
        ((TextView) row.findViewById(R.id.tvDescription)).setText(ad.getDescription());
        return row;
    }
}
