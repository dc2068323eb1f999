/*
 * Static helpers that gather device and environment data for the push and tracking code: a base64
 * JSON of device identifiers, URL-encoded form bodies, a coarse network label, a browser-style
 * user-agent, the time zone and a throttled one-shot location fix. refreshCoordinates and
 * getLocation share static state. The first registers a listener that stores the next fix and its
 * time, and the second returns the last stored fix. The user-agent is built once and then served
 * from a static cache.
 */
package com.welritro.ozone.push;

import android.Manifest;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.welritro.ozone.controls.OzoneAuth;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class PooshUtils
{
    HashMap<String, String> paramslist = new HashMap<String, String>();
    private static String    sUA = "";

    /**
     * Time in milliseconds of the last location request or fix. Its start value of 0 lets the
     * first refreshCoordinates call go ahead.
     */
    private static long s_lastLocationUpdateTimestamp = 0;
    private static Location s_currentLocation = null;
    private static LocationListener s_locationListener = null;

    /**
     * Truncates milliseconds to whole seconds; for example, 1,700,000,000,123 ms gives
     * 1,700,000,000.
     */
    public static int currentTimestamp()
    {
        return (int)(System.currentTimeMillis()/1000L);
    }

    /**
     * Builds the JSON {"im", "is", "udaid", "av":"2.1"} and returns it as base64. A null IMEI or
     * IMSI becomes "", and if the telephony calls throw, for example without phone-state
     * permission, both stay "". The Android id is read in finally, so it is tried even when
     * telephony fails.
     */
    public static String getTrackingParameters(Context mContext)
    {
        String imsi ="";
        String imei = "";
        String resultString = "";
        String androidid = "";

        JSONObject jobg = new JSONObject();
        try
        {
            TelephonyManager telMgr = (TelephonyManager) mContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            imsi = telMgr.getSubscriberId();
            imei = telMgr.getDeviceId();

            if (imei == null)
                imei = "";
            if (imsi == null)
                imsi = "";
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            if (imei == null)
                imei = "";
            if (imsi == null)
                imsi = "";
        }
        finally
        {
            try
            {
                androidid = Settings.System.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        try
        {
            jobg.put("im", imei);
            jobg.put("is", imsi);
            jobg.put("udaid", androidid);
            jobg.put("av", "2.1");
            // NO_WRAP keeps the encoding on one line, which is how HttpConn appends it to a URL.
            resultString = Base64.encodeToString(jobg.toString().getBytes(), Base64.NO_WRAP);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        if(resultString == null)
            resultString = "";

        return resultString;
    }

    /**
     * Joins entries as key=value pairs separated by "&", URL-encoding both sides in UTF-8. For
     * example, {a:"x y"} gives "a=x+y", and an empty map gives "". Entries with a null key or
     * value are skipped without adding a separator, and the order follows HashMap iteration.
     */
    public String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException
    {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        try
        {
            for (Map.Entry<String, String> entry : params.entrySet())
            {
                if (entry.getKey() == null || entry.getValue() == null)
                    continue;
                if (first)
                    first = false;
                else
                    result.append("&");

                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * Returns "offline" when there is no active network or it is disconnected. It returns
     * "unknown" for the UNKNOWN state, for a type that is neither mobile nor wifi, or after an
     * exception. Otherwise a connecting or connected network gives "cell" or "wifi" by its type.
     */
    public static String getNetwork(Context context)
    {
        String networkType = "unknown";
        try {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = mConnectivityManager.getActiveNetworkInfo();
            if (ni == null) {
                networkType = "offline";
            } else if (ni == null || ni.getState() == NetworkInfo.State.DISCONNECTED) {
                networkType = "offline";
            } else if (ni.getState() == NetworkInfo.State.UNKNOWN) {
                networkType = "unknown";
            } else {
                if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                    networkType = "cell";
                } else if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                    networkType = "wifi";
                }
            }
        } catch (Exception e) {}
        return networkType;
    }

    /**
     * Once a non-empty value is cached, later calls skip the build. For example, release 8.1.0,
     * locale en_US, model XY1 and build id ABC1 give "Mozilla/5.0 (Linux; U; Android 8.1.0; en-us;
     * XY1 Build/ABC1) AppleWebKit/...".
     */
    public static String getUA(Context ctx)
    {
        try
        {
            if (sUA.length() > 0)
                return sUA;

            StringBuffer uaBuilder = new StringBuffer();
            String version = Build.VERSION.RELEASE;
            if (version.length() > 0)
            {
                uaBuilder.append(version);
            } else
            {
                // default to "1.0"
                uaBuilder.append("1.0");
            }
            uaBuilder.append("; ");

            // Add locale
            Locale locale = Locale.getDefault();
            String language = locale.getLanguage();
            if (language != null)
            {
                uaBuilder.append(language.toLowerCase(Locale.US));
                String country = locale.getCountry();
                if (country != null)
                {
                    uaBuilder.append("-");
                    uaBuilder.append(country.toLowerCase(Locale.US));
                }
            } else
            {
                // default to "de"
                uaBuilder.append("de");
            }

            // Add the model
            String model = android.os.Build.MODEL;
            if (model.length() > 0)
            {
                uaBuilder.append("; ");
                uaBuilder.append(model);
            }

            String id = android.os.Build.ID;
            if (id.length() > 0)
            {
                uaBuilder.append(" Build/");
                uaBuilder.append(id);
            }

            // The %s picks up the whole builder through its toString.
            sUA = String.format("Mozilla/5.0 (Linux; U; Android %s) AppleWebKit/525.10+ (KHTML, like Gecko)" +" Version/3.0.4 Mobile Safari/523.12.2", uaBuilder);

        } catch (Exception e) {e.printStackTrace();}

        return sUA;
    }

    /**
     * Returns the short standard display name and the zone id joined by ":::", for example
     * "CET:::Europe/Berlin", or "" if an exception occurs.
     */
    public static String getVtimezone()
    {
        String zone = "";
        TimeZone tz = null;

        try {
            tz = TimeZone.getDefault();
            zone = tz.getDisplayName(false, TimeZone.SHORT) + ":::" + tz.getID();
        }
        catch (Exception e){e.printStackTrace();}

        return zone;

    }

    /**
     * Limited to one request per 15 minutes (900000 ms). The check is repeated inside a block
     * synchronized on the context, so callers passing the same context object don't both register
     * a listener. A null context, a missing permission or no usable provider returns without
     * changing the timestamp, so the next call tries again.
     */
    public static void refreshCoordinates(final Context context)
    {
        try
        {
            if (context == null)
                return;
            final long nowTime = System.currentTimeMillis();
            // refresh at most every 15 minutes
            if ((s_lastLocationUpdateTimestamp + 900000L) <= nowTime)
            {
                synchronized (context)
                {
                    if ((s_lastLocationUpdateTimestamp + 900000L) <= System.currentTimeMillis())
                    {
                        boolean permissionCoarseLocation = OzoneAuth.checkPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION, context);
                        boolean permissionFineLocation = OzoneAuth.checkPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION, context);
                        if (permissionCoarseLocation || permissionFineLocation)
                        {
                            final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                            if (locationManager != null)
                            {
                                String bestProvider = null;
                                Criteria crit = new Criteria();
                                // Only providers with no monetary cost that are currently enabled
                                // are considered. Coarse accuracy is tried first, and fine
                                // accuracy only when coarse finds nothing.
                                crit.setCostAllowed(false);
                                if (permissionCoarseLocation)
                                {
                                    crit.setAccuracy(Criteria.ACCURACY_COARSE);
                                    bestProvider = locationManager.getBestProvider(crit, true);
                                }
                                if (bestProvider == null && permissionFineLocation)
                                {
                                    crit.setAccuracy(Criteria.ACCURACY_FINE);
                                    bestProvider = locationManager.getBestProvider(crit, true);
                                }

                                if (bestProvider != null)
                                {
                                    // Stamped when the request is made, so even if no fix ever
                                    // arrives, the next request waits the full 15 minutes.
                                    s_lastLocationUpdateTimestamp = System.currentTimeMillis();
                                    // a request that got no fix yet is replaced, not added to
                                    if (s_locationListener != null)
                                        locationManager.removeUpdates(s_locationListener);
                                    s_locationListener = new LocationListener()
                                    {
                                        @Override
                                        public void onStatusChanged(String provider, int status, Bundle extras)
                                        {

                                        }

                                        @Override
                                        public void onProviderEnabled(String provider)
                                        {

                                        }

                                        @Override
                                        public void onProviderDisabled(String provider)
                                        {

                                        }

                                        @Override
                                        public void onLocationChanged(Location location)
                                        {
                                            s_currentLocation = location;
                                            s_lastLocationUpdateTimestamp = System.currentTimeMillis();
                                            // One-shot: the listener unregisters itself after the
                                            // first fix, so the GPS or network provider isn't kept
                                            // running.
                                            locationManager.removeUpdates(this);
                                        }
                                    };
                                    // A minimum time and distance of 0 ask for the first fix as
                                    // soon as possible. Callbacks run on the main looper, so the
                                    // calling thread needs no looper of its own.
                                    locationManager.requestLocationUpdates(bestProvider, 0, 0, s_locationListener, context.getMainLooper());
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Null until the first fix arrives, and it may be older than 15 minutes if later requests got
     * no fix.
     */
    public static Location getLocation()
    {
        return s_currentLocation;
    }

}
