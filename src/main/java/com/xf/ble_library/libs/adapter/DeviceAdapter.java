/*
 * Shows a list of BLE device beans as RecyclerView rows and passes a tap on a row's connect area
 * to one registered listener. Each row shows the device's alias, or its name when the alias is
 * empty. The adapter reads the list it was given rather than a copy. A tap made while no listener
 * is set does nothing.
 */
package com.xf.ble_library.libs.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xf.ble_library.R;
import com.xf.ble_library.libs.db.BleDevicesBean;

import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceHolder> {

    private List<BleDevicesBean> list;
    private Context context;
    private BleConnectListener listener;

    public DeviceAdapter(Context context, List<BleDevicesBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder is never reached with a null list.
        return list != null ? list.size() : 0;
    }

    public BleConnectListener getListener() {
        return listener;
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceHolder holder, int position) {
        BleDevicesBean item = list.get(position);
        // TextUtils.isEmpty treats both null and "" as absent, so either one falls back to
        // getName().
        if (!TextUtils.isEmpty(item.getAliasName())) {
            holder.device_name.setText(item.getAliasName());
        } else {
            holder.device_name.setText(item.getName());
        }

        holder.ll_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the tap happens, not at bind time, so a listener set
                // after binding still receives taps.
                if (listener != null) {
                    listener.getAddress(item);
                }
            }
        });
    }

    @Override
    @NonNull
    public DeviceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DeviceHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_ble_view, parent, false));
    }

    public static class DeviceHolder extends RecyclerView.ViewHolder {
        private TextView device_name;
        private LinearLayout ll_connect;
        public DeviceHolder(@NonNull View itemView) {
            super(itemView);
            device_name = itemView.findViewById(R.id.tv_device_name);
            ll_connect = itemView.findViewById(R.id.ll_connect);
        }
    }

    public void setListener(BleConnectListener listener) {
        this.listener = listener;
    }

    public interface BleConnectListener {
        /**
         * The callback receives the whole bean even though the parameter is called address.
         */
        void getAddress(BleDevicesBean address);
    }
}
