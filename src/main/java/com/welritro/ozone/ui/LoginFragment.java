/*
 * Drives the first login screen, which offers three paths: a sign-in button that opens
 * Loginactivity, an OTP button, and a mail button that either opens registration or starts an
 * email/password login. Both login paths read the stored phone number or credentials from
 * preferences. They copy these into static OzUser fields and set the OzoneAuth.isOTP flag, and
 * only then call startAuthentication, so that order must be kept. The registration flag in
 * OzUser.isRegersteredUser decides the mail button's label and action. onResume reloads that flag
 * from preferences and hides the sign-in choice once the user is registered.
 */
package com.welritro.ozone.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ozonewifi.app.R;
import com.welritro.ozone.controls.OzUser;
import com.welritro.ozone.controls.OzoneAuth;
import com.welritro.ozone.util.OzConsts;
import com.welritro.ozone.util.Utils;

public class LoginFragment extends Fragment {
    public static final String IMAGE_RESOURCE_ID = "iconResourceID";
    public static final String ITEM_NAME = "itemName";
    Button submit_otp,sign_in;
    Button submit_mail;
    TextView OR;
    ImageView ivIcon;
    /**
     * Filled in onCreateView, and both click handlers strip a leading "+" in place; the startsWith
     * guard keeps a second click from removing a real digit.
     */
    private String sCountryDialCode="";
    /**
     * Created lazily by utilProgressShow and then reused, so at most one progress dialog exists
     * per fragment instance.
     */
    ProgressDialog barProgressDialog;
    LinearLayout signIn_layout;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the fragment layout we defined above for this fragment
        View view = inflater.inflate(R.layout.fragment_layout_login, container, false);
        submit_otp = (Button) view.findViewById(R.id.registration_submit_otp);
        submit_mail = (Button) view.findViewById(R.id.registration_submit_mail);
        signIn_layout =(LinearLayout)view.findViewById(R.id.signin_layout);
        OR =(TextView)view.findViewById(R.id.or_id);
        sign_in =(Button)view.findViewById(R.id.sign_in);
        sign_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(),Loginactivity.class);
                startActivity(i);
            }
        });
        sCountryDialCode=Utils.GetCountryZipCode(getActivity(), null);
        // Shows the stored number under the label; with no stored number the default "" leaves
        // just "OTP" and a line break.
        submit_otp.setText("OTP\n"+Utils.GetPrefs(getActivity(), OzConsts.msisdn, "").trim());
        submit_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The number is read from preferences again at click time, not taken from the
                // button label.
                String number = Utils.GetPrefs(getActivity(), OzConsts.msisdn, "");
                number=number.trim();
                // For example "+44" becomes "44", and validateNumber then checks a country code of
                // length 2.
                if (sCountryDialCode.length() > 0 && sCountryDialCode.startsWith("+")) {
                    sCountryDialCode=sCountryDialCode.substring(1);
                }
                // validateNumber shows its own alert on failure, so nothing else happens here when
                // it returns false.
                if (validateNumber(sCountryDialCode, number))
                {
                    OzUser.mobileno = number;
                    OzUser.mobile_cc = sCountryDialCode;
                    OzoneAuth.isOTP=true;
                    OzoneAuth.getUtilobj(getActivity()).startAuthentication();
                }

            }
        });

        // Both "false" and "" count as unregistered; equals is called on the field itself, so
        // OzUser.isRegersteredUser must be non-null here.
        if ((OzUser.isRegersteredUser.equals("false")) || OzUser.isRegersteredUser.equals("")) {
            submit_mail.setText("Sign up");
        } else {
            submit_mail.setText("Email ID \n"+Utils.GetPrefs(getActivity(), OzConsts.userName, "").trim());
        }
        submit_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again at click time because onResume may have reloaded the flag after
                // the label was set.
                if ((OzUser.isRegersteredUser.equals("false")) || OzUser.isRegersteredUser.equals("")) {
                    Intent i = new Intent(getActivity(), ActUserRegistration.class);
                    startActivity(i);
                }else {
                    String pass=Utils.GetPrefs(getActivity(), OzConsts.password, "");
                    pass=pass.trim();
                    String mail=Utils.GetPrefs(getActivity(),OzConsts.userName,"");
                    mail=mail.trim();
                    if (sCountryDialCode.length() > 0 && sCountryDialCode.startsWith("+")) {
                        sCountryDialCode = sCountryDialCode.substring(1);
                    }
                    OzUser.mobile_cc=sCountryDialCode;
                    // Only the email path also saves the stripped dial code to preferences under
                    // mobile_cc.
                    Utils.SavePrefs(getActivity(), OzConsts.mobile_cc, OzUser.mobile_cc);
                     OzUser.userEmail=mail;
                    OzUser.uPassword=pass;
                    // false selects the email/password path for the startAuthentication call that
                    // follows.
                    OzoneAuth.isOTP=false;
                    OzoneAuth.getUtilobj(getActivity()).startAuthentication();

                }

            }
        });

        return view;

    }

    @Override
    public void onResume() {
        try {

            // A missing preference falls back to "false", which the mail button treats as
            // unregistered.
            OzUser.isRegersteredUser = Utils.GetPrefs(getActivity(), OzConsts.isRegisterd_server, "false");
            if (OzUser.isRegersteredUser.equals("true") ||OzConsts.isRegisterd_server.equals("true") ){
                // Once registered, the separator and sign-in layout are hidden and the mail button
                // is relabelled with the stored user name; any exception is only printed, so
                // super.onResume still runs.
                OR.setVisibility(View.GONE);
                signIn_layout.setVisibility(View.GONE);
                submit_mail.setText("Email ID \n"+Utils.GetPrefs(getActivity(), OzConsts.userName, "").trim());
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        super.onResume();
    }

    /**
     * Returns early if the dialog is already showing, otherwise builds it once and shows it;
     * failures while creating or showing it are only logged at debug level.
     */
    public void utilProgressShow()
    {
        try
        {
            if (barProgressDialog != null)
            {
                if (barProgressDialog.isShowing()) {
                    return;
                }
            }
            else
            {
                barProgressDialog = new ProgressDialog(getActivity());
                barProgressDialog.setMessage("Registering Please Wait ...");
                barProgressDialog.setCancelable(false);
                barProgressDialog.setIndeterminate(true);
            }
            barProgressDialog.show();
        }
        catch (Exception e)
        {
            OzoneAuth.logMessage(null, Log.DEBUG, "cant create dialog Exception");
        }
    }
    /**
     * Accepts a country code of 1 to 3 characters and a number of 9 or 10 characters, e.g. cc "44"
     * with "12345678" (8 chars) fails with the mobile-number message; on failure it shows a
     * non-cancelable alert and returns false.
     */
    private boolean validateNumber(String cc,String no) {

        String msg = "";
        if (cc.length() == 0 || cc.length() > 3) {
            msg = "Please provide valid country code";
        } else if (no.length() > 10 || no.length() < 9) {
            msg = "Please provide valid mobile number";
        } else {
            return true;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle("Invalid Number");
        alertDialogBuilder.setMessage(msg).setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        return false;
    }

}
