/*
 * Starts a Wi-Fi scan, refreshes OzoneAuth's stored scan results, and lists each result's SSID and
 * signal level under a heading that depends on whether any result was found.
 */
package com.welritro.ozone.ui;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ozonewifi.app.R;
import com.welritro.ozone.controls.OzoneAuth;

/**
 * Hotspot Locator: the OZONE hotspots in range, from the last Wi-Fi scan.
 */
public class MapFragment extends Fragment {

    public MapFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map, container, false);
        ((WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).startScan();
        // startScan above returns at once and the scan finishes later, so the rows below come from
        // whatever results are already available when this update runs.
        OzoneAuth.updateScanResults(getActivity().getApplicationContext());

        ArrayAdapter<String> hotspots = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        for (ScanResult ap : OzoneAuth.getScanResults()) {
            // A result with SSID "OZONE_Free_WiFi" and level -62 is shown as "OZONE_Free_WiFi
            // (signal -62 dBm)", with two spaces before the bracket.
            hotspots.add(ap.SSID + "  (signal " + ap.level + " dBm)");
        }
        ((ListView) rootView.findViewById(R.id.map_list)).setAdapter(hotspots);
        ((TextView) rootView.findViewById(R.id.map_message)).setText(hotspots.getCount() > 0
                ? "OZONE hotspots in range:" : "No OZONE hotspot in range");
        return rootView;
    }
}
