/*
 * Displays scanned Wi-Fi networks in a RecyclerView, one row per WifiNetwork showing its name and
 * a signal-strength icon. onCreateViewHolder inflates a row, WifiViewHolder looks up its two views
 * once, and onBindViewHolder fills them for a position. setWifiArrayList swaps in a new list and
 * redraws every row.
 */
package nohi.password.wifi.gen.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import nohi.password.wifi.gen.R;
import nohi.password.wifi.gen.scan.WifiNetwork;

public class WifiListAdapter extends RecyclerView.Adapter<WifiListAdapter.WifiViewHolder> {
    private ArrayList<WifiNetwork> wifiNetworks;
    private Activity activity;
    /**
     * Holds only the most recently inflated row; each holder keeps its own view.
     */
    private View itemView;

    public WifiListAdapter(ArrayList<WifiNetwork> wifiNetworks, Activity activity){
        this.wifiNetworks = wifiNetworks;
        this.activity = activity;
    }

    @Override
    public WifiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_wifi_item,parent,false);
        return new WifiViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(WifiViewHolder holder, int position) {
        holder.ssidText.setText(wifiNetworks.get(position).getName());

        // The level text is parsed as an integer and sorted into five bands. The bounds are
        // inclusive and are checked top down, so a shared bound such as -40 takes the upper band.
        // Example: -65 fails the first two tests, matches -60 to -70 and gets the normal icon;
        // -81, or any positive value, falls through to very low.
        if(Integer.valueOf(wifiNetworks.get(position).getLevel()) <= 0 && Integer.valueOf(wifiNetworks.get(position).getLevel()) >= -40)
            holder.signalIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_very_high));

        else if(Integer.valueOf(wifiNetworks.get(position).getLevel()) <= -40 && Integer.valueOf(wifiNetworks.get(position).getLevel()) >= -60)
            holder.signalIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_high));

        else if(Integer.valueOf(wifiNetworks.get(position).getLevel()) <= -60 && Integer.valueOf(wifiNetworks.get(position).getLevel()) >= -70)
            holder.signalIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_normal));

        else if(Integer.valueOf(wifiNetworks.get(position).getLevel()) <= -70 && Integer.valueOf(wifiNetworks.get(position).getLevel()) >= -80)
            holder.signalIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_low));
        else
            holder.signalIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_very_low));
    }

    @Override
    public long getItemId(int position) {
        // Ids are the row positions, so an id changes when the list changes.
        return position;
    }

    @Override
    public int getItemCount() {
        // The list must not be null here, because size() is called on it.
        return wifiNetworks.size();
    }

    public void setWifiArrayList(ArrayList<WifiNetwork> wifiArrayList){
        this.wifiNetworks = wifiArrayList;
        notifyDataSetChanged();
    }

    /**
     * Caches the icon view and the text view of one row, so binding does not search the layout
     * again.
     */
    static class WifiViewHolder extends RecyclerView.ViewHolder {
        ImageView signalIcon;
        TextView ssidText;

        public WifiViewHolder(View itemView) {
            super(itemView);
            signalIcon = itemView.findViewById(R.id.img_level);
            ssidText = itemView.findViewById(R.id.txt_ssid);
        }
    }
}
