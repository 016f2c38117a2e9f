/*
 * Backs a RecyclerView of nearby Wi-Fi networks. Each row shows the network name, security type,
 * channel, frequency, MAC and signal icon. Tapping a row joins an open network through WifiHelper,
 * or opens the system Wi-Fi settings for a secured one. The list starts empty and is replaced only
 * by refreshData, which reads WifiHelper.getWifiListInfo when both preference flags are off and
 * both location checks pass.
 */
package app.wifi;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.unbrained.app.MainActivity;
import com.unbrained.app.R;

import app.prefs.UserPreferences;

import app.util.ColorUtils;
import app.util.LocationPermissions;

import wifi.WifiHelper;

import solrivan.WifiNetwork;

import java.util.ArrayList;

public class WifiListAdapter extends RecyclerView.Adapter<WifiListAdapter.WifiViewHolder> {

    /**
     * Starts empty and is only ever replaced as a whole by refreshData, never appended to.
     */
    private ArrayList<WifiNetwork> wifiList;
    /**
     * Supplies the two flags that refreshData checks before reading the network list.
     */
    private UserPreferences dialogChecker;
    private Activity activity;
    private WifiHelper wifiHelper;

    public WifiListAdapter(Activity activity) {
        this.activity = activity;
        this.wifiList = new ArrayList<>();
        dialogChecker = new UserPreferences(activity);
        wifiHelper = new WifiHelper(activity);
        // The constructor loads data only when this check returns false; otherwise the rows appear
        // only after refreshData is called from outside.
        if (!LocationPermissions.isEnabledAllLocationPermissions(activity)) refreshData();
    }

    @Override
    public WifiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_wifi_adapter, parent, false);
        return new WifiViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(WifiViewHolder holder, int position) {
        final WifiNetwork network = wifiList.get(position);
        // For example, a network named Home with WPA2 on channel 6 reads "Home | WPA2 | CH 6", and
        // a frequency of 2412 reads "FREQUENCY 2412Hz".
        holder.ssidView.setText(network.getSid() + " | " + network.getSecurityType() + " | CH " + network.getChannel());
        holder.frequencyView.setText("FREQUENCY " + network.getFrequency() + "Hz");
        // getMac must not return null, because toUpperCase is called on it directly.
        holder.macView.setText("MAC " + network.getMac().toUpperCase());
        holder.signalView.setImageResource(network.getDrawable());

        // Open networks get green text and a hidden status icon. Secured rows get both back, since
        // a recycled row may have shown an open network.
        if (network.getSecurityType().equals("OPEN")){
            holder.ssidView.setTextColor(ColorUtils.getColor(activity, R.color.green));
            holder.statusView.setVisibility(View.INVISIBLE);
        } else {
            holder.ssidView.setTextColor(ColorUtils.getColor(activity, R.color.secured_network));
            holder.statusView.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked on every tap, before either path uses the activity.
                if (null == activity) return;
                if (network.getSecurityType().equals("OPEN")){
                    // An open network is joined by its name without leaving the app.
                    wifiHelper.connectOpenWifi(network.getSid());
                } else {
                    // Secured networks are joined through the system Wi-Fi settings
                    MainActivity.openedWifiSettings = true;
                    try {
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        // NEW_TASK opens the settings screen in its own task, and
                        // EXCLUDE_FROM_RECENTS keeps that task out of the recents list.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        // Launching only when something resolves the intent avoids
                        // ActivityNotFoundException on devices without a Wi-Fi settings screen.
                        if (intent.resolveActivity(activity.getPackageManager()) != null) {
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.open_translate, R.anim.close_scale);
                        }
                    } catch (Throwable t) { }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Guards against a null list so the RecyclerView sees zero rows.
        return wifiList == null ? 0 : wifiList.size();
    }

    public void refreshData() {
        // The four checks run in order and stop at the first failure, so the location checks run
        // only when both flags are off. When any check fails, the current list stays as it is.
        if (!dialogChecker.isPermissionDialogShow() && LocationPermissions.checkLocationPermission(activity)
                && !dialogChecker.isGpsDialogShow() && LocationPermissions.showGpsPermission(activity)) {
            wifiList = wifiHelper.getWifiListInfo();
            // A full refresh is used because the whole list object has been replaced.
            notifyDataSetChanged();
        }
    }

    /**
     * Looks up each row's views once, so binding only sets text, colours and images.
     */
    class WifiViewHolder extends RecyclerView.ViewHolder {

        TextView macView;
        TextView ssidView;
        ImageView signalView;
        TextView frequencyView;
        ImageView statusView;

        WifiViewHolder(View v) {
            super(v);
            this.ssidView = v.findViewById(R.id.tvSid);
            this.macView = v.findViewById(R.id.tvMac);
            this.signalView = v.findViewById(R.id.ivSignal);
            this.frequencyView = v.findViewById(R.id.tvFrequency);
            this.statusView = v.findViewById(R.id.ivWifiStat);
        }
    }
}
