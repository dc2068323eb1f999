/*
 * Shows an icon and a name read from its arguments under MainActivity.IMAGE_RESOURCE_ID and
 * ITEM_NAME, then has OzoneAuth check the Ozone network with the hosting activity. The arguments
 * must be set before the view is created, because getArguments() is read without a null check.
 */
package com.welritro.ozone.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ozonewifi.app.R;
import com.welritro.ozone.controls.OzoneAuth;

public class CheckFragment extends Fragment {

    public CheckFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_check, container, false);
        ((ImageView) rootView.findViewById(R.id.check_icon)).setImageResource(
                getArguments().getInt(MainActivity.IMAGE_RESOURCE_ID));
        ((TextView) rootView.findViewById(R.id.check_name)).setText(
                getArguments().getString(MainActivity.ITEM_NAME));
        OzoneAuth.getUtilobj(getActivity()).checkOzoneNetworkon(getActivity());
        return rootView;
    }
}
