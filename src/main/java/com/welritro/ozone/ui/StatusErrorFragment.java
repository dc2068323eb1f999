/*
 * Shows an error message chosen from a numeric code in the fragment's arguments, with buttons to
 * switch MainActivity sections or open ActWebV. It offers the same navigation as the connected
 * screen but no logout, and it starts no service.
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

public class StatusErrorFragment extends Fragment {

    public StatusErrorFragment() {
        // Empty constructor required for fragment subclasses
    }

    public static final String ITEM_NAME = "itemName";
    public static final String IMAGE_RESOURCE_ID = "iconResourceID";
    public static final String STATUS_MESSAGE = "statusMessage";
    private int iMessage=0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_status_error,
                container, false);
        TextView tv = (TextView) rootView
                .findViewById(R.id.frag_status_error_message);
        // Unlike PlansFragment, this read is unguarded, so arguments must be set before the view
        // is created. A missing key yields 0, which gets the default message.
        iMessage = getArguments().getInt(STATUS_MESSAGE, 0);
        String sMessage = "An error has occurred. Please try again after some time.";
        // Codes 109 and any unlisted code share the default text, 107 and 108 show the same
        // network text, and 106 gets its own. For example, code 106 shows the "not via" message.
        if (iMessage == 109) {
            sMessage = "An error has occurred. Please try again after some time.";
        } else if (iMessage == 108) {
            sMessage = "This Application is to be used in an OZONE network only. Please open when connected to a valid OZONE Network";
        } else if (iMessage == 106) {
            sMessage = "Your current connection is not via an OZONE Network";
        } else if (iMessage == 107) {
            sMessage = "This Application is to be used in an OZONE network only. Please open when connected to a valid OZONE Network";
        }
        tv.setText(sMessage);

        Button btnHS = (Button) rootView
                .findViewById(R.id.frag_status_error_btn_hsfinder);
        btnHS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).SelectItem(2, 0);
            }
        });

        Button btnTA = (Button) rootView
                .findViewById(R.id.frag_status_error_btn_tryagain);
        // The cast requires the host to be a MainActivity; SelectItem(0, 0) switches to section 0.
        btnTA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).SelectItem(0, 0);
            }
        });

        Button btnTB = (Button) rootView
                .findViewById(R.id.frag_status_error_btn_downapps);
        btnTB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	 Intent myIntent = new Intent(getActivity(), ActWebV.class);
            	 getActivity().startActivity(myIntent);
            }
        });
        return rootView;
    }
}
