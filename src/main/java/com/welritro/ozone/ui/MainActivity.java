/*
 * Hosts the app's navigation drawer and swaps one fragment at a time into the content frame,
 * choosing the screen through numeric positions in SelectItem. Callbacks from the authentication
 * layer reach ActionStatusListener, which turns SDK codes into UIHandler message ids and posts
 * them through the static sendUIMessage. UIHandler runs them on the main thread, where they drive
 * the shared progress dialog, alerts and screen changes. The progress dialog, the handler and the
 * OzUser fields are static, so any instance or background task can reach them. onCreate must run
 * before any message is posted, because it is what assigns uiHandler.
 */
package com.welritro.ozone.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ozonewifi.app.R;
import com.welritro.ozone.controls.AdmofiHelper;
import com.welritro.ozone.controls.CustomDrawerAdapter;
import com.welritro.ozone.controls.DrawerItem;
import com.welritro.ozone.controls.OzSDKListener;
import com.welritro.ozone.controls.OzUser;
import com.welritro.ozone.controls.OzoneAuth;
import com.welritro.ozone.push.APermissionWrapper;
import com.welritro.ozone.services.WifiConnectReceiver;
import com.welritro.ozone.util.GCMHelper;
import com.welritro.ozone.util.OzConsts;
import com.welritro.ozone.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;

public class MainActivity extends ActionBarActivity {

    /**
     * Bundle key for the drawer icon resource id, passed to fragments built from dataList entries.
     */
    public static final String IMAGE_RESOURCE_ID = "iconResourceID";
    /**
     * Bundle key for the drawer item's display name, passed alongside IMAGE_RESOURCE_ID.
     */
    public static final String ITEM_NAME = "itemName";

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    private CharSequence mTitle;

    private List<DrawerItem> dataList;
    private CustomDrawerAdapter adapter;
    /**
     * Static, so utilProgressShow and utilProgressDismiss share one dialog across instances; null
     * means no dialog is currently held.
     */
    public static ProgressDialog barProgressDialog = null;
    private OzoneAuth utilObj = null;
    private ActionStatusListener actListener = null;
    private FragmentManager fragmentManager;
    /**
     * Static target of sendUIMessage; each onCreate replaces it, so messages go to the handler of
     * the most recently created activity.
     */
    private static Handler uiHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        fragmentManager = getSupportFragmentManager();
        actListener = new ActionStatusListener();
        // Built before the listener is registered on the next lines, so a callback that arrives
        // right away already has a handler to post to.
        uiHandler = new UIHandler(this);

        utilObj = OzoneAuth.getUtilobj(this);
        utilObj.setListners(actListener);
        AdmofiHelper.mInit(this);
        APermissionWrapper.requestforPermissions(new ArrayList<String>(Arrays.asList(Manifest.permission.RECEIVE_SMS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION)), this, null);

        // Entry order matters: indexes 0 to 3 match SelectItem cases 0 to 3, which read the name
        // and icon back through dataList.get(possition).
        dataList = new ArrayList<DrawerItem>();
        mTitle = getTitle();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        // drawer shadow
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        // add drawer items
        dataList.add(new DrawerItem("Home", R.drawable.home2));
        dataList.add(new DrawerItem("Register Again", R.drawable.reg_again));
        dataList.add(new DrawerItem("Hotspot Locator", R.drawable.locator));
        dataList.add(new DrawerItem("Settings", R.drawable.settings2));

        // custom drawer adapter SEtting
        adapter = new CustomDrawerAdapter(this, R.layout.custom_drawer_item, dataList);
        mDrawerList.setAdapter(adapter);

        // drawer ItemClick
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // ACTIONBAR
        ActionBar actionbar = getSupportActionBar();
        actionbar.setIcon(R.drawable.ic_launcher);
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setDisplayShowHomeEnabled(true);
        actionbar.setDisplayHomeAsUpEnabled(true);

        // ACTION BAR DRAWER TOGGLE
        actionbar.setDisplayHomeAsUpEnabled(true);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
            /**
             * Called when a drawer has settled in a completely closed state.
             */
            @Override
            public void onDrawerClosed(View view) {
                invalidateOptionsMenu();
            }

            /**
             * Called when a drawer has settled in a completely open state.
             */
            @Override
            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Only on first creation; after a recreation the fragment manager restores the fragment
        // that was showing, so the home screen is not forced back.
        if (savedInstanceState == null) {
            SelectItem(0, 0);
        }

        Utils.StartOzServices(this);

        //Get Google playService and Google Cloud Messaging
        GCMHelper.getInstance(this).vRegister();
        Utils.sendRegistrationIdToBackend(this);

        //Google Analytics code
        Tracker t = ((OzApp) getApplication()).getTracker(OzApp.TrackerName.APP_TRACKER);
        t.setScreenName("MainActivity");
        t.send(new HitBuilders.AppViewBuilder().build());

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses and clears the static dialog so it does not outlive this activity.
        utilProgressDismiss();
        // Cleared here and set again in onResume, so the flag is true from the first resume until
        // the activity is destroyed.
        WifiConnectReceiver.bOzAppIsRunning = false;
    }

    @Override
    public void onBackPressed() {
        // keep the app alive in the background instead of finishing it
        moveTaskToBack(true);
    }

    /**
     * Null-safe and idempotent; clearing the field makes the next utilProgressShow build a fresh
     * dialog with the current activity as its context.
     */
    public void utilProgressDismiss() {
        try {
            if (barProgressDialog != null) {
                barProgressDialog.dismiss();
                barProgressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses a held dialog and returns early if it is already visible, so repeated PROGRESS_SHOW
     * messages do not stack dialogs; the dialog is not cancelable, so only utilProgressDismiss
     * removes it.
     */
    public void utilProgressShow() {
        try {
            if (barProgressDialog != null) {
                if (barProgressDialog.isShowing())
                    return;
            } else {
                barProgressDialog = new ProgressDialog(this);
                barProgressDialog.setMessage("Please Wait ...");
                barProgressDialog.setCancelable(false);
                barProgressDialog.setIndeterminate(true);
            }
            barProgressDialog.show();
        } catch (Exception e) {
            OzoneAuth.logMessage(null, Log.DEBUG, "cant create dialog Exception");
        }

    }

    /**
     * Maps an error code to text: 10000 shows sText with an "Ok" button, 1001 to 1009 and 110 show
     * fixed texts with "Yes", and any other code falls back to sText. For example RegAsyncTask's
     * utilAlertShow(1009, "") shows the registration-failed text with a "Yes" button that only
     * closes the dialog.
     */
    public void utilAlertShow(int code, String sText) {
        String sTextMsg = "";
        String SBtntext = "Yes";

        switch (code) {
            case 10000:
                sTextMsg = sText;
                SBtntext = "Ok";
                break;

            case 1001:
                sTextMsg = "OZONE Login Failed (ERROR:No Api exists)";
                break;
            case 1002:
                sTextMsg = "OZONE Login Failed (ERROR:SMS url Error)";
                break;
            case 1003:
                sTextMsg = "OZONE Login Failed (ERROR:SMS url Error)";
                break;
            case 1004:
                sTextMsg = "OZONE Login Failed (ERROR:SMS send Error)";
                break;
            case 1005:
                sTextMsg = "OZONE Login Failed (ERROR:SMS connection Timeout)";
                break;
            case 1006:
                sTextMsg = "OZONE Login Failed (ERROR:Authentication Timeout)";
                break;
            case 1007:
                sTextMsg = "OZONE Login Failed (ERROR:Unknown Exception)";
                break;
            case 1008:
                sTextMsg = "OZONE Login Failed (ERROR:Logout Error)";
                break;
            case 1009:
                sTextMsg = "OZONE Login Failed (ERROR:Registration Failed)";
                break;

            case 110:
                sTextMsg = OzConsts.api_Error;
                break;
            default:
                sTextMsg = sText;
                break;
        }

        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(sTextMsg);
        builder1.setCancelable(false);

        builder1.setPositiveButton(SBtntext, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Routes a status code to a screen: 105 opens the login screen (case 6), 104 the connected
     * screen (case 4), and any other code, such as 106 to 109, the error screen (case 5), which
     * receives the code.
     */
    public void utilHandleStatusMessage(int iMessage) {
        if (iMessage == 105) {
            SelectItem(6, iMessage);
        } else if (iMessage == 104) {
            SelectItem(4, iMessage);
        } else {
            SelectItem(5, iMessage);
        }
    }

    @SuppressLint("NewApi")
    public void SelectItem(int possition, int iMessage) {
        String sCountryDialCode = "";
        System.out.println("checkOzoneNetworkon from home :: " + possition);
        switch (possition) {
            case 0:
                // Clears the authenticating flag before the home check screen is shown again.
                OzUser.isAuthenticating = false;
                Bundle args = new Bundle();

                Fragment fragment = new CheckFragment();

                args.putString(ITEM_NAME, dataList.get(possition).getItemName());
                args.putInt(IMAGE_RESOURCE_ID, dataList.get(possition).getImgResID());
                fragment.setArguments(args);

                fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
                // Runs the replace at once, so the new fragment is attached before the title is
                // set and the method returns.
                fragmentManager.executePendingTransactions();
                getSupportActionBar().setTitle("Ozone Connect");
                break;
            case 1:
                // Re-registration: loads the stored credentials and recovery answers into OzUser
                // and then signs in on a background task.
                sCountryDialCode = Utils.GetCountryZipCode(getApplicationContext(),null);

                String pass = Utils.GetPrefs(getApplicationContext(), OzConsts.password, "");
                pass = pass.trim();
                String mail = Utils.GetPrefs(getApplicationContext(), OzConsts.userName, "");

                OzUser.recoveryOne = Utils.GetPrefs(this, OzConsts.recovery1, "");
                OzUser.recoveryTwo = Utils.GetPrefs(this, OzConsts.recovery2, "");
                mail = mail.trim();

                // Strips one leading "+", so a stored "+44" becomes "44"; RegAsyncTask adds the
                // "+" back when it builds the cc field.
                if (sCountryDialCode.length() > 0 && sCountryDialCode.startsWith("+")) {
                    sCountryDialCode = sCountryDialCode.substring(1);
                }
                OzUser.mobile_cc = sCountryDialCode;
                Utils.SavePrefs(this, OzConsts.mobile_cc, OzUser.mobile_cc);

                OzUser.userEmail = mail;
                OzUser.uPassword = pass;

                // The request is sent only when an email was stored; with an empty one the user
                // gets a "Please Sign Up" alert instead.
                if (OzUser.userEmail != null && !OzUser.userEmail.equalsIgnoreCase("")) {
                    RegAsyncTask regTask = new RegAsyncTask();
                    regTask.execute();
                } else {
                    showAlert("Please Sign Up ");
                }
                break;
            case 2:
                Bundle args1 = new Bundle();
                Fragment fragment1 = new MapFragment();
                args1.putString(ITEM_NAME, dataList.get(possition).getItemName());
                args1.putInt(IMAGE_RESOURCE_ID, dataList.get(possition).getImgResID());
                fragment1.setArguments(args1);
                fragmentManager.beginTransaction().replace(R.id.content_frame, fragment1).commit();
                fragmentManager.executePendingTransactions();
                getSupportActionBar().setTitle("Hotspot Locator");

                //GA code
                Tracker t = ((OzApp) getApplication()).getTracker(OzApp.TrackerName.APP_TRACKER);
                t.setScreenName("MapFragment");
                t.send(new HitBuilders.AppViewBuilder().build());

                break;

            case 3:
                // The settings fragment gets no arguments, unlike the drawer entries at 0 and 2.
                PrefsFragment fragment2 = new PrefsFragment();
                fragmentManager.beginTransaction().replace(R.id.content_frame, fragment2).commit();
                fragmentManager.executePendingTransactions();
                getSupportActionBar().setTitle("Settings");

                //GA code
                Tracker t1 = ((OzApp) getApplication()).getTracker(OzApp.TrackerName.APP_TRACKER);
                t1.setScreenName("Preferences");
                t1.send(new HitBuilders.AppViewBuilder().build());

                break;

            // Connected-status screen, reached from AUTH_SUCCESS and from status code 104.
            case 4:
                System.out.println("selected position:::::" + 4);
                Fragment fragment3 = new StatusConnectedFragment();
                fragmentManager.beginTransaction().replace(R.id.content_frame, fragment3).commit();
                fragmentManager.executePendingTransactions();
                getSupportActionBar().setTitle("Ozone Connect");
                break;
            case 5:
                Bundle args4 = new Bundle();
                // The error fragment reads this code to decide what to show.
                args4.putInt(StatusErrorFragment.STATUS_MESSAGE, iMessage);

                Fragment fragment4 = new StatusErrorFragment();
                fragment4.setArguments(args4);

                fragmentManager.beginTransaction().replace(R.id.content_frame, fragment4).commit();
                fragmentManager.executePendingTransactions();
                getSupportActionBar().setTitle("Ozone Connect");
                break;

            case 6:
                // Like case 0, resets the authenticating flag before showing the login screen.
                OzUser.isAuthenticating = false;
                Fragment fragment5 = new LoginFragment();
                fragmentManager.beginTransaction().replace(R.id.content_frame, fragment5).commit();
                fragmentManager.executePendingTransactions();
                getSupportActionBar().setTitle("Ozone Connect");

                //GA code
                Tracker t2 = ((OzApp) getApplication()).getTracker(OzApp.TrackerName.APP_TRACKER);
                t2.setScreenName("Login");
                t2.send(new HitBuilders.AppViewBuilder().build());

                break;

            case 7:
                // Clears any progress dialog left from the plan request before the plans screen
                // appears.
                utilProgressDismiss();
                Bundle args6 = new Bundle();
                // Carries 1 for SDK code 111, 2 for 112 and 0 for 113, as sent by
                // ActionStatusListener.
                args6.putInt(PlansFragment.STATUS_MESSAGE, iMessage);

                Fragment fragment6 = new PlansFragment();
                fragment6.setArguments(args6);

                fragmentManager.beginTransaction().replace(R.id.content_frame, fragment6).commit();
                fragmentManager.executePendingTransactions();
                getSupportActionBar().setTitle("Ozone Connect");
                break;
            case 8:
                // Reached from the fifth drawer row (position 4), which DrawerItemClickListener
                // routes here.
                OzUser.userEmail = "";
                if (!OzUser.userEmail.equals("")) {
                    Bundle args7 = new Bundle();

                    Fragment fragment7 = new ProfileFragment();
                    args7.putString(ITEM_NAME, dataList.get(possition).getItemName());
                    args7.putInt(IMAGE_RESOURCE_ID, dataList.get(possition).getImgResID());
                    fragment7.setArguments(args7);

                    fragmentManager.beginTransaction().replace(R.id.content_frame, fragment7).commit();
                    fragmentManager.executePendingTransactions();
                    getSupportActionBar().setTitle("Profile");

                    //GA code
                    Tracker t7 = ((OzApp) getApplication()).getTracker(OzApp.TrackerName.APP_TRACKER);
                    t7.setScreenName("ProfileFragment");
                    t7.send(new HitBuilders.AppViewBuilder().build());

                } else {
                    Intent intent = new Intent(this, ActUserRegistration.class);
                    startActivity(intent);
                }

                break;
            default:
                break;
        }
        // Runs after every case, so selecting an item always leaves the drawer closed.
        mDrawerList.setItemChecked(possition, true);
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * Passes drawer rows straight through to SelectItem, except row 4, which is sent to case 8.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            System.out.println("selected position::" + position);
            if (position == 4) {
                SelectItem(8, 0);
            } else {
                SelectItem(position, 0);
            }
        }
    }

    /**
     * Unlike utilAlertShow this dialog is cancelable and has a fixed "OZONE" title.
     */
    public void showAlert(String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set title
        alertDialogBuilder.setTitle("OZONE");

        // set dialog message
        alertDialogBuilder.setMessage(msg).setCancelable(true)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the app as in the foreground; onDestroy clears the flag.
        WifiConnectReceiver.bOzAppIsRunning = true;
        if (mDrawerLayout != null) {
            // Guarantees the drawer is closed whenever the activity comes back into view.
            mDrawerLayout.closeDrawers();
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Keeps mTitle in step with what the action bar shows.
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle's indicator with the drawer's open or closed state once restored state
        // has been applied.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toggle handles menu items; whatever it returns, including false for items it
        // does not own, is passed on.
        return mDrawerToggle.onOptionsItemSelected(item);
    }

    /**
     * Can be called from any thread: the message is bound to uiHandler and handled on the thread
     * that created it. Calling it before onCreate has run would find uiHandler null.
     */
    public static void sendUIMessage(int iID, String sText) {
        Message msg = Message.obtain(uiHandler, iID);
        msg.obj = sText;
        uiHandler.sendMessage(msg);
    }

    /**
     * The int is boxed into an Integer, which UIHandler casts back for STATUS_CHECK_STATUS and the
     * plan messages.
     */
    public static void sendUIMessage(int iID, int iData) {
        Message msg = Message.obtain(uiHandler, iID);
        msg.obj = iData;
        uiHandler.sendMessage(msg);
    }

    /**
     * On Action Listener
     */
    private static class ActionStatusListener implements OzSDKListener.OnDoActionListener {

        @Override
        public void onAction(int which, Object iuserArgs) {
            switch (which) {
                case 102:
                    sendUIMessage(UIHandler.AUTH_FAIL, "");
                    break;

                case 101:
                    sendUIMessage(UIHandler.AUTH_SUCCESS, "");
                    break;

                case 103:
                    sendUIMessage(UIHandler.PROGRESS_SHOW, "");
                    break;

                //Status check
                case 104:
                case 105:
                case 106:
                case 107:
                case 108:
                case 109:
                    sendUIMessage(UIHandler.STATUS_CHECK_STATUS, which);
                    break;

                //plans
                case 111:
                    sendUIMessage(UIHandler.STATUS_PLANS_AVAIL, 1);
                    break;

                case 112:
                    sendUIMessage(UIHandler.STATUS_PLANS_UNAVAIL, 2);
                    break;

                case 113:
                    sendUIMessage(UIHandler.STATUS_PLANS_AVAIL, 0);
                    break;

                //logout
                case 116:
                    sendUIMessage(UIHandler.LOGOUT_SUCCESS, "");
                    break;

                case 117:
                    sendUIMessage(UIHandler.LOGOUT_FAIL, "");
                    break;

                case 118:
                    sendUIMessage(UIHandler.PROGRESS_SHOW, which);
                    break;

                case 119:
                    sendUIMessage(UIHandler.PROGRESS_HIDE, "");
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Holds the activity through a WeakReference so queued messages do not keep a destroyed
     * activity alive; once it has been collected, messages are dropped.
     */
    static class UIHandler extends Handler {
        public static int PROGRESS_SHOW = 1;
        public static int PROGRESS_HIDE = 2;
        public static int AUTH_FAIL = 3;
        public static int AUTH_SUCCESS = 4;
        public static int STATUS_CHECK_STATUS = 6;
        public static int STATUS_PLANS_AVAIL = 7;
        public static int STATUS_PLANS_UNAVAIL = 8;
        public static int LOGOUT_FAIL = 10;
        public static int LOGOUT_SUCCESS = 11;
        public static int PLANS_EXECUTION_FAIL = 13;
        private final WeakReference<MainActivity> mTarget;

        UIHandler(MainActivity target) {
            mTarget = new WeakReference<MainActivity>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                final MainActivity target = mTarget.get();
                Toast toast;
                int duration;

                if (target != null) {
                    // On success the user is told, the progress dialog is closed and the connected
                    // screen (case 4) is shown.
                    if (msg.what == AUTH_SUCCESS) {
                        duration = Toast.LENGTH_LONG;
                        toast = Toast.makeText(target, "You Have Successfully Logged in to OZONE", duration);
                        toast.show();

                        // progress alert handling
                        target.utilProgressDismiss();
                        target.SelectItem(4, 0);

                    } else if (msg.what == LOGOUT_FAIL || msg.what == LOGOUT_SUCCESS) {
                        target.utilProgressDismiss();
                        if (msg.what == LOGOUT_SUCCESS) {
                            target.SelectItem(0, 1);
                        }

                    } else if (msg.what == PLANS_EXECUTION_FAIL) {
                        target.utilProgressDismiss();
                        target.utilAlertShow(10000, "Something went wrong ,please try again!");

                    } else if (msg.what == AUTH_FAIL) {
                        duration = Toast.LENGTH_LONG;

                        toast = Toast.makeText(target, "OZONE Login Failed", duration);
                        toast.show();

                        // progress alert handling
                        target.utilProgressDismiss();
                        // Shows the last error code recorded by OzoneAuth, turned into text by
                        // utilAlertShow's table; unknown codes fall back to an empty message.
                        target.utilAlertShow(OzoneAuth.getUtilobj().iLastERROR, "");

                    } else if (msg.what == PROGRESS_SHOW) {
                        target.utilProgressShow();

                    } else if (msg.what == PROGRESS_HIDE) {
                        target.utilProgressDismiss();

                    } else if (msg.what == STATUS_CHECK_STATUS) {
                        // Expects the Integer posted by the int overload; a String payload under
                        // this id would throw ClassCastException, caught below.
                        target.utilHandleStatusMessage((Integer) msg.obj);

                    } else if (msg.what == STATUS_PLANS_AVAIL) {
                        // Available and unavailable plans both open the plans screen; the 0, 1 or
                        // 2 in msg.obj tells them apart.
                        target.SelectItem(7, (Integer) msg.obj);

                    } else if (msg.what == STATUS_PLANS_UNAVAIL) {
                        target.SelectItem(7, (Integer) msg.obj);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Sends the stored credentials as a sign-in request and records whether the server accepted
     * them.
     */
    class RegAsyncTask extends AsyncTask<Boolean, Boolean, Boolean> {

        @Override
        protected void onPreExecute() {
            // The progress dialog is shown through the handler, the same path the SDK callbacks
            // use.
            sendUIMessage(UIHandler.PROGRESS_SHOW, "");
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            // Every field comes from static OzUser values, several of them filled in by SelectItem
            // case 1 just before this task runs.
            List<NameValuePair> allparams = new ArrayList<NameValuePair>();
            allparams.add(new BasicNameValuePair("username", OzUser.userEmail));
            allparams.add(new BasicNameValuePair("password", OzUser.uPassword));
            allparams.add(new BasicNameValuePair("usermac", OzUser.userMac));
            allparams.add(new BasicNameValuePair("mobileno", OzUser.mobileno));
            allparams.add(new BasicNameValuePair("q1ans", OzUser.recoveryOne));
            allparams.add(new BasicNameValuePair("q2ans", OzUser.recoveryTwo));
            allparams.add(new BasicNameValuePair("getotp", "0"));
            // The country code was stored without its "+", so it is prefixed here.
            allparams.add(new BasicNameValuePair("cc", "+" + OzUser.mobile_cc));
            allparams.add(new BasicNameValuePair("action", "signin"));

            String requrl = OzoneAuth.mURL_REG;

            // Posts the form, parses the reply as XML and reads its Message and Error nodes, both
            // trimmed and lowercased.
            String resp12 = OzoneAuth.getDataFromURL(requrl, allparams, "POST", 0, "");
            Document doc = OzoneAuth.getUtilobj(MainActivity.this).getDomElement(resp12.trim());
            resp12 = OzoneAuth.getUtilobj().getNodeValue(doc, "Message").trim().toLowerCase(Locale.US);
            String error = OzoneAuth.getUtilobj().getNodeValue(doc, "Error").trim().toLowerCase(Locale.US);

            // The message was lowercased above, so the check has to ignore case to match "SignIn
            // Successful".
            if (resp12.trim().equalsIgnoreCase("SignIn Successful")) {
                Utils.SavePrefs(getApplicationContext(), OzConsts.isRegisterd_server, "true");
                return true;
            } else if (error.trim().contains("already registered")) {
                Utils.SavePrefs(getApplicationContext(), OzConsts.isRegisterd_server, "true");
                return true;
            } else {
                // Any other reply records the user as not registered on the server.
                Utils.SavePrefs(getApplicationContext(), OzConsts.isRegisterd_server, "false");
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread once the request is done; the dialog is always hidden, and
            // failure also shows the registration-failed alert (code 1009).
            sendUIMessage(UIHandler.PROGRESS_HIDE, "");
            if (!result)
                utilAlertShow(1009, "");
        }
    }
}
