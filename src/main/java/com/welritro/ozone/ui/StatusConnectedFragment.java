/*
 * Screen shown once the device is connected. Creating the fragment starts AdService. Building the
 * view shows a fixed success message and wires four buttons: two switch MainActivity sections
 * through SelectItem, one opens ActWebV, and one logs out through the shared utility object. Each
 * time the view is built, the registration ID is also sent to the backend through Utils.
 */
package com.welritro.ozone.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ozonewifi.app.R;
import com.welritro.ozone.controls.OzoneAuth;
import com.welritro.ozone.services.AdService;
import com.welritro.ozone.util.Utils;

public class StatusConnectedFragment extends Fragment {

    public StatusConnectedFragment() {
        // Empty constructor required for fragment subclasses
    }

    public static final String ITEM_NAME = "itemName";
    public static final String IMAGE_RESOURCE_ID = "iconResourceID";
    public static final String STATUS_MESSAGE = "statusMessage";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started in onCreate, so it runs once per fragment instance rather than on each view
        // recreation. It uses the application context, so the intent does not keep the activity
        // alive.
        getActivity().startService(new Intent(getActivity().getApplicationContext(),AdService.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_status_connected,
                container, false);

        TextView tv = (TextView) rootView.findViewById(R.id.frag_status_conn_message);
        tv.setText("You are successfully connected to OZONE");
        Button btnHS = (Button) rootView
                .findViewById(R.id.frag_status_conn_btn_hsfinder);
        // The host must be a MainActivity; the casts in these handlers throw otherwise. Section 2
        // and section 0 are chosen with second argument 0.
        btnHS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).SelectItem(2, 0);
            }
        });

        Button btnTA = (Button) rootView
                .findViewById(R.id.frag_status_conn_btn_tryagain);
        btnTA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).SelectItem(0, 0);
            }
        });

        Button btnTB = (Button) rootView
                .findViewById(R.id.frag_status_conn_btn_downapps);
        btnTB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	 Intent myIntent = new Intent(getActivity(), ActWebV.class);
            	 getActivity().startActivity(myIntent);
            }
        });

        Button btnLogout = (Button) rootView
                .findViewById(R.id.frag_status_conn_btn_logout);
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logout itself is carried out by the shared utility object; this fragment
                // keeps no state to clear.
                OzoneAuth.getUtilobj().logout(false);
            }
        });
        // Runs inside onCreateView, so every recreation of the view sends the registration ID
        // again.
        Utils.sendRegistrationIdToBackend(getActivity());
        return rootView;
    }

}
