/*
 * Runs on the IntentService worker thread and does nothing when the "sleep" flag is set in the
 * "pushService" preferences. Otherwise it calls PooshUtils.refreshCoordinates, then posts device
 * ids, network, time zone, optional location and user agent as a form to OzConsts.PUSH_URL, and
 * reads the reply as a JSON array of messages. Each message becomes a notification whose tap sends
 * its type, pkg, clk_url and track_notif_click values to VNotifBroadcastReceiver. Messages of type
 * "app" are also stored under their package name in the TRACKING preferences. Any exception is
 * passed to OzoneAuth.logMessage at debug level and the intent is dropped.
 */
package com.welritro.ozone.push;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import com.ozonewifi.app.R;
import com.welritro.ozone.controls.OzoneAuth;
import com.welritro.ozone.util.OzConsts;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Pulls the pending notifications from the push server and posts them; stops when done.
 */
public class PooshService extends IntentService
{
    public static final String TRACKING = "TRACKING";
    /**
     * The message fields copied into the tap intent; optString yields "" for any field a message
     * lacks.
     */
    private static final String[] CLICK_EXTRAS = {"type", "pkg", "clk_url", "track_notif_click"};

    public PooshService()
    {
        super("PooshService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (getSharedPreferences("pushService", Context.MODE_PRIVATE).getBoolean("sleep", false))
            return;
        try
        {
            PooshUtils.refreshCoordinates(this);
            PooshUtils utils = new PooshUtils();
            utils.paramslist.put("deviceids", PooshUtils.getTrackingParameters(this));
            utils.paramslist.put("network", PooshUtils.getNetwork(this));
            utils.paramslist.put("timezone", PooshUtils.getVtimezone());
            // When this is null, lat and lon are left out of the request.
            Location location = PooshUtils.getLocation();
            if (location != null)
            {
                utils.paramslist.put("lat", String.valueOf(location.getLatitude()));
                utils.paramslist.put("lon", String.valueOf(location.getLongitude()));
            }
            utils.paramslist.put("ua", PooshUtils.getUA(this));

            JSONArray messages = new JSONArray(sPost(OzConsts.PUSH_URL, utils.getPostDataString(utils.paramslist)));
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            SharedPreferences.Editor tracking = getSharedPreferences(TRACKING, Context.MODE_PRIVATE).edit();
            for (int i = 0; i < messages.length(); i++)
            {
                JSONObject message = messages.getJSONObject(i);
                // The id comes from the message's JSON text, so a message repeated word for word
                // replaces its earlier notification, while different messages each get their own.
                // The id is also the PendingIntent request code, which keeps each message's extras
                // apart; FLAG_UPDATE_CURRENT refreshes them for a repeat.
                int iId = message.toString().hashCode();
                Intent click = new Intent(this, VNotifBroadcastReceiver.class);
                for (String sKey : CLICK_EXTRAS)
                    click.putExtra(sKey, message.optString(sKey));
                PendingIntent pending = PendingIntent.getBroadcast(this, iId, click, PendingIntent.FLAG_UPDATE_CURRENT);
                Notification notification = new Notification.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(message.optString("title"))
                        .setContentText(message.optString("text"))
                        .setContentIntent(pending)
                        .setAutoCancel(true)
                        .build();
                manager.notify(iId, notification);
                // A later app message with the same pkg overwrites the entry of the earlier one.
                if (message.optString("type").equalsIgnoreCase("app"))
                    tracking.putString(message.optString("pkg"), message.toString());
            }
            // The tracking entries are written only here, in one commit. An exception in the loop
            // skips this commit, so no entry from this pull is kept, while notifications already
            // shown stay.
            tracking.commit();
        } catch (Exception e)
        {
            OzoneAuth.logMessage(null, Log.DEBUG, "Push pull failed: " + e);
        }
    }

    /**
     * Sends the body as a UTF-8 form POST with 15-second connect and read timeouts and returns the
     * reply with its line breaks dropped, because readLine strips them before the lines are
     * joined. An HTTP error status makes getInputStream throw, and that exception reaches the
     * catch in onHandleIntent.
     */
    private static String sPost(String sUrl, String sBody) throws Exception
    {
        HttpURLConnection conn = (HttpURLConnection) new URL(sUrl).openConnection();
        conn.setReadTimeout(15000);
        conn.setConnectTimeout(15000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream os = conn.getOutputStream();
        os.write(sBody.getBytes("UTF-8"));
        os.close();
        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null)
            sb.append(line);
        reader.close();
        return sb.toString();
    }
}
