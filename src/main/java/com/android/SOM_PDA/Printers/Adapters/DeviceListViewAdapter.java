/*
 * List adapter that holds BluetoothDevice entries and shows each one as a row with its name and
 * address in white text. Callers add devices one at a time, and add drops any device whose address
 * matches one already held, so a device found several times gets one row. getCount, getItem and
 * getView all read the same public mDevices list. Neither add nor clear notifies the list view
 * itself.
 */
package com.android.SOM_PDA.Printers.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.SOM_PDA.BluetoothDevice;
import com.android.SOM_PDA.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceListViewAdapter extends BaseAdapter {
    private Context context;
    public ArrayList<BluetoothDevice> mDevices;


    // ---------------------------------------------------------------------------------
    public DeviceListViewAdapter(Context context) {
        super();
        mDevices = new ArrayList<BluetoothDevice>();
        this.context = context;
    }


    // ---------------------------------------------------------------------------------
    public void add(BluetoothDevice device) {
        // The duplicate check compares addresses only. The loop does not stop at the first match,
        // so it always walks the whole list.
        Boolean trobat = false;

        for (BluetoothDevice bt : mDevices) {
            if (bt.getAddress().equals(device.getAddress()))
                trobat = true;
        }
        if (!trobat)
            mDevices.add(device);
    }


    // ---------------------------------------------------------------------------------
    public void clear() {
        this.mDevices.clear();
    }


    // ---------------------------------------------------------------------------------
    public List<BluetoothDevice> getContainer() {
        return mDevices;
    }


    // ---------------------------------------------------------------------------------
    @Override
    public int getCount() {
        return getContainer().size();
    }


    // ---------------------------------------------------------------------------------
    @Override
    public Object getItem(int position) {
        return getContainer().get(position);
    }


    // ---------------------------------------------------------------------------------
    @Override
    public long getItemId(int position) {
        // The id is just the position, so an id belongs to whatever device sits in that slot at
        // the time.
        return position;
    }


    // ---------------------------------------------------------------------------------
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // Reuses a recycled row when the list view passes one in. Otherwise it inflates
        // R.layout.device with no parent, so layout attributes on that layout's root are not
        // applied.
        if (view == null) {
            view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.device, null);
        }

        BluetoothDevice device = getContainer().get(position);
        TextView textView = (TextView) view.findViewById(R.id.name);

        textView.setText(device.getName());
        textView.setTextColor(Color.WHITE);

        TextView textView2 = (TextView) view.findViewById(R.id.address);

        textView2.setText(device.getAddress());
        textView2.setTextColor(Color.WHITE);

        return view;
    }
}
