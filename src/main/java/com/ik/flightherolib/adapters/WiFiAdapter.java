/*
 * Lists WiFiPoint entries, one row per point, showing the SSID and a connect button. The button is
 * enabled and wired to OnConnectClickListener only when the point is enabled and has at least one
 * password. Neither list setter notifies the list view, so callers must call notifyDataSetChanged
 * afterwards for changes to appear.
 */
package com.ik.flightherolib.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.server.WiFiPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Row views are recycled through WiFiViewHolder tags. Item ids are simply positions.
 */
public class WiFiAdapter extends BaseAdapter {

    public List<WiFiPoint> wiFiPoints = new ArrayList<>();
    public OnConnectClickListener connectClickListener;

    @Override
    public int getCount() {
        return wiFiPoints.size();
    }

    @Override
    public WiFiPoint getItem(int i) {
        return wiFiPoints.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final WiFiViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_item_wifi, viewGroup, false);
            holder = new WiFiViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (WiFiViewHolder) view.getTag();
        }

        final WiFiPoint wiFiPoint = getItem(position);
        // All double quotes are stripped from the SSID, so a stored value of "\"Cafe\"" displays
        // as Cafe.
        holder.ssidView.setText(wiFiPoint.SSID.replaceAll("\"",""));
        // Both conditions are needed: a disabled point, or one with an empty passwordList, gets a
        // greyed, disabled button.
        if (wiFiPoint.enable && !wiFiPoint.passwordList.isEmpty()) {
            holder.connectButton.setTextColor(ContextCompat.getColor(viewGroup.getContext(), R.color.settings_btn));
            holder.connectButton.setEnabled(true);
            // A new listener is bound on each enabled bind, so it always captures this row's
            // current point.
            holder.connectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (connectClickListener != null) {
                        connectClickListener.connect(wiFiPoint);
                    }
                }
            });
        } else {
            holder.connectButton.setTextColor(ContextCompat.getColor(viewGroup.getContext(), R.color.old_lavender));
            // A listener left over from an earlier bind stays attached, but a disabled button
            // receives no clicks.
            holder.connectButton.setEnabled(false);
        }

        return view;
    }

    public OnConnectClickListener getConnectClickListener() {
        return connectClickListener;
    }

    public void setConnectClickListener(OnConnectClickListener connectClickListener) {
        this.connectClickListener = connectClickListener;
    }

    public List<WiFiPoint> getWiFiPoints() {
        return wiFiPoints;
    }

    /**
     * Stores the caller's list itself, with the same effect as setList.
     */
    public void setWiFiPoints(List<WiFiPoint> wiFiPoints) {
        this.wiFiPoints = wiFiPoints;
    }

    public void setList(List<WiFiPoint> wiFiPoints) {
        this.wiFiPoints = wiFiPoints;
    }

    public class WiFiViewHolder {
        public Button connectButton;
        public TextView ssidView;

        public WiFiViewHolder(View itemView) {
            ssidView = (TextView) itemView.findViewById(R.id.ssid);
            connectButton = (Button) itemView.findViewById(R.id.bt_connect);
        }

    }

    /**
     * Called with the point whose connect button was tapped.
     */
    public interface OnConnectClickListener {
        void connect(WiFiPoint wiFiPoint);
    }
}
