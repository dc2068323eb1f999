/*
 * Fills two fields from the saved msisdn and userName preferences, leaving them blank when nothing
 * is saved. On Save, the trimmed text is written both into OzUser's static fields and back into
 * those preferences, so the running session and later preference reads agree.
 */
package com.welritro.ozone.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.ozonewifi.app.R;
import com.welritro.ozone.controls.OzUser;
import com.welritro.ozone.util.OzConsts;
import com.welritro.ozone.util.Utils;

/**
 * Settings: the saved mobile number and e-mail that the next login uses.
 */
public class PrefsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_prefs, container, false);
        final EditText mobile = (EditText) rootView.findViewById(R.id.prefs_mobile);
        final EditText email = (EditText) rootView.findViewById(R.id.prefs_email);
        // OzConsts.userName holds the e-mail address, as the Save handler below shows.
        mobile.setText(Utils.GetPrefs(getActivity(), OzConsts.msisdn, ""));
        email.setText(Utils.GetPrefs(getActivity(), OzConsts.userName, ""));

        rootView.findViewById(R.id.prefs_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is checked here: an empty field saves "" and replaces the stored number
                // or address.
                OzUser.mobileno = mobile.getText().toString().trim();
                OzUser.userEmail = email.getText().toString().trim();
                Utils.SavePrefs(getActivity(), OzConsts.msisdn, OzUser.mobileno);
                Utils.SavePrefs(getActivity(), OzConsts.userName, OzUser.userEmail);
                Toast.makeText(getActivity(), "Settings saved", Toast.LENGTH_SHORT).show();
            }
        });
        return rootView;
    }
}
