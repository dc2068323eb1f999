/*
 * Shows the saved e-mail, mobile number, gender and year of birth as four lines of one TextView,
 * so the root of fragment_profile must be a TextView. The values are read once when the view is
 * created. A missing value leaves its label with nothing after it, and later edits appear only
 * when the view is built again.
 */
package com.welritro.ozone.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ozonewifi.app.R;
import com.welritro.ozone.util.OzConsts;
import com.welritro.ozone.util.Utils;

public class ProfileFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        TextView rootView = (TextView) inflater.inflate(R.layout.fragment_profile, container, false);
        rootView.setText("E-mail: " + Utils.GetPrefs(getActivity(), OzConsts.userName, "")
                + "\nMobile: " + Utils.GetPrefs(getActivity(), OzConsts.msisdn, "")
                + "\nGender: " + Utils.GetPrefs(getActivity(), OzConsts.uGender, "")
                + "\nYear of birth: " + Utils.GetPrefs(getActivity(), OzConsts.yearOfBirth, ""));
        return rootView;
    }
}
