package com.welritro.ozone.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Handles a notification click: it may first send a click-tracking call, then opens a screen
 * chosen by "type". "app" gets the launch intent of "pkg", "wap" gets a view of "clk_url", and
 * anything else gets an empty intent, each started in a new task.
 */
public class VNotifBroadcastReceiver extends BroadcastReceiver {

    /**
     * These are instance fields, not locals, so an extra missing from the intent leaves whatever
     * value the field already held on this instance.
     */
    String pkgName = "";
    String clk_url = "";
    String type = "";
    Intent actionIntent = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("iiiiiiiii extras::" + intent.getExtras());
        try {
            if (intent != null) {
                if (intent.hasExtra("type"))
                    type = intent.getStringExtra("type");
                try {
                    if (intent.hasExtra("track_notif_click")) {
                        String link = intent.getStringExtra("track_notif_click");
                        if (link != null && !link.isEmpty()) {
                            System.out.println("cccccccccccccc:::" + link);
                            // The empty type and package mean HttpConn's result handling changes
                            // no preferences for this call.
                            HttpConn.campaignTracking(context, link, "", "");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (intent.hasExtra("pkg"))
                    pkgName = intent.getStringExtra("pkg");
                if (intent.hasExtra("clk_url"))
                    clk_url = intent.getStringExtra("clk_url");

                System.out.println("iiiiiiiiiii type:::" + type + "::" + pkgName + "::" + clk_url);

                if (type != null && type.equalsIgnoreCase("app")) {
                    if (pkgName != null && !pkgName.equalsIgnoreCase("")) {
                        // Returns null when the package is not installed or has no launcher
                        // activity; the setFlags call below then throws, and the catch prints the
                        // error, so nothing is started.
                        actionIntent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
                    } else {
                        actionIntent = new Intent();
                    }
                } else {
                    if (type != null && type.equalsIgnoreCase("wap")) {
                        if (clk_url != null && !clk_url.equalsIgnoreCase("")) {
                            actionIntent = new Intent(Intent.ACTION_VIEW);
                            actionIntent.setData(Uri.parse(clk_url));
                        } else {
                            actionIntent = new Intent();
                        }
                    } else {
                        actionIntent = new Intent();
                    }
                }
                // A receiver's context is not an activity, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                actionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(actionIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
