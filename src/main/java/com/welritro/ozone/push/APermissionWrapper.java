/*
 * Asks the user for runtime permissions and for usage access, and passes permission results on to
 * a callback that the caller supplies. requestforPermissions keeps only the permissions that are
 * not yet granted, stores that subset and the callback in static fields, and requests them in one
 * batch. requestforUsageStats checks the usage-stats app op and, when it is not allowed, shows a
 * yes/no dialog whose positive button opens the system settings screens.
 * onRequestPermissionsResult hands results to whatever callback the latest requestforPermissions
 * call stored, so every caller shares that one static slot and a later call replaces an earlier
 * caller's callback.
 */
package com.welritro.ozone.push;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.ozonewifi.app.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class APermissionWrapper implements ActivityCompat.OnRequestPermissionsResultCallback
{
    /**
     * Static, so it is shared by all callers; it is written by requestforPermissions and read by
     * onRequestPermissionsResult.
     */
    public static ActivityCompat.OnRequestPermissionsResultCallback clientCallback = null;
    public static int API_VERSION;
    /**
     * Replaced by a new list on each requestforPermissions call, and it holds only the permissions
     * that were not granted when they were checked.
     */
    public static List<String> permissionList;

    /**
     * If every permission is already granted, nothing is requested; for example, two permissions
     * with one granted send a one-element array. Below Lollipop nothing is checked or requested,
     * but the callback is still stored. A null list throws inside the try, and the error is
     * printed and swallowed.
     */
    public static void requestforPermissions(ArrayList<String> permissions,
                                             Activity ctx,
                                             ActivityCompat.OnRequestPermissionsResultCallback callback)
    {
        try
        {
            permissionList = new ArrayList<String>();

            API_VERSION = android.os.Build.VERSION.SDK_INT;
            clientCallback = callback;

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            {
                for (int i = 0; i < permissions.size(); i++)
                {
                    int result;
                    result = ActivityCompat.checkSelfPermission(ctx, permissions.get(i));
                    if (result != PackageManager.PERMISSION_GRANTED)
                    {
                        permissionList.add(permissions.get(i));
                    }
                }
                if (permissionList.size() > 0)
                {
                    // Request code 0 is the same for every call, so the callback can't tell
                    // separate requests apart by their code.
                    ActivityCompat.requestPermissions(ctx, permissionList.toArray(new String[permissionList.size()]), 0);
                }

            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Exceptions, such as a failed service lookup, are printed and swallowed, so the caller never
     * learns whether the dialog was shown.
     */
    public static void requestforUsageStats(final Activity act)
    {
        try
        {
            API_VERSION = android.os.Build.VERSION.SDK_INT;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            {
                AppOpsManager appOps = (AppOpsManager) act.getSystemService(Context.APP_OPS_SERVICE);
                // checkOpNoThrow returns a mode instead of throwing. Any mode other than
                // MODE_ALLOWED, including MODE_DEFAULT, leads to the dialog.
                int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), act.getPackageName());

                if (mode != AppOpsManager.MODE_ALLOWED)
                {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(act);

                    String applicationName = act.getResources().getString(R.string.app_name);

                    String msg = null;
                    // An empty app_name resource falls back to a generic message without the app
                    // name.
                    if (applicationName == null || applicationName.equals(""))
                    {
                        msg = "This App requires usage access permission.";
                    } else
                    {
                        msg = "In Android 5.1 or above, you must permit usage access for" + applicationName + " to access the features";

                    }
                    alertDialogBuilder.setMessage(msg);
                    alertDialogBuilder.setPositiveButton("yes", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1)
                        {
                            //open settings app-details activity, so you can  provide usage access permmision for your app.
                            act.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + act.getPackageName())));
                            // The app-details screen starts first and the usage-access screen
                            // opens on top of it. The negative request code means no result comes
                            // back to onActivityResult.
                            act.startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), -999);
                        }
                    });
                    alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {

                            dialog.dismiss();
                        }
                    });
                    // Showing Alert Message
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }

            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // If no callback has been stored, results are dropped silently.
        if (clientCallback != null)
        {
            clientCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
