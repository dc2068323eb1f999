/*
 * Sends a campaign-tracking GET request in the background and records the outcome in the tracking
 * preferences. campaignTracking stores the context statically and starts a TrackingAsyncTask with
 * the url, type and package. doInBackground appends the base64 device-id parameter from PooshUtils
 * and reads the body on HTTP 200. onPostExecute runs on the main thread, and for "acquire" calls
 * it either removes the package's key or adds the package to a "pending" JSON array.
 */
package com.welritro.ozone.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;

public class HttpConn
{
    SharedPreferences settings = null;

    private String sIMSI = "";
    private String sIMEI = "";
    private String sMCC = "";
    private String sMNC = "";
    private String sAndroidId = "";
    /**
     * Static: each campaignTracking call overwrites it, and every running task reads it, so
     * overlapping calls all use the latest context.
     */
    static Context mContext = null;

    public static void campaignTracking(Context ctx, String trc_rawurl,
                                        String type, String pkg_name)
    {
        mContext = ctx;
        TrackingAsyncTask tr_async = new TrackingAsyncTask();
        // The parameter order matters to doInBackground: [0] is the url, [1] the type and [2] the
        // package.
        tr_async.execute(trc_rawurl, type, pkg_name);
    }

    private static class TrackingAsyncTask extends AsyncTask<String, String, String>
    {
        String type = "";
        String pkg = "";

        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected String doInBackground(String... params)
        {
            String response = "";
            try
            {
                type = params[1];
                pkg = params[2];

                try
                {
                    // The parameter is appended with "&", so the url is expected to already carry
                    // a query. For example, "...?c=1" becomes "...?c=1&deviceids=<base64>".
                    String sUrl = params[0] + "&deviceids=" + PooshUtils.getTrackingParameters(mContext);
                    URL url = new URL(sUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setReadTimeout(15000);
                    conn.setConnectTimeout(15000);
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.flush();
                    writer.close();
                    os.close();
                    int responseCode = conn.getResponseCode();

                    // Non-200 codes and caught exceptions both give "", which onPostExecute treats
                    // as a failed response.
                    if (responseCode == HttpURLConnection.HTTP_OK)
                    {
                        String line;
                        InputStream result = conn.getInputStream();
                        BufferedReader br = new BufferedReader(new InputStreamReader(result));
                        StringBuilder sb = new StringBuilder();
                        // Lines are joined without separators, so only substring checks on the
                        // body are reliable.
                        while ((line = br.readLine()) != null)
                        {
                            sb.append(line);
                        }
                        response = sb.toString();
                    } else
                    {
                        response = "";
                    }
                } catch (Exception e)
                {
                    response = "";
                    e.printStackTrace();
                }

            } catch (Exception e)
            {
                e.printStackTrace();
            }
            return response;

        }

        @Override
        protected void onPostExecute(String result)
        {
            SharedPreferences settings = mContext.getSharedPreferences(PooshService.TRACKING, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            JSONArray json_array = new JSONArray();

            // Success means "success" appears anywhere in the body, and this branch needs the type
            // to be exactly "acquire"; the package's stored tracking entry is then dropped.
            if (result.contains("success") && type.equals("acquire"))
            {
                if (settings.contains(pkg))
                {
                    editor.remove(pkg);
                    editor.commit();
                }
            } else if (result.contains("") && type.contains("acquire"))
            {
                try
                {
                    if (settings.contains(pkg))
                    {
                        // "pending" holds a JSON array string, and a missing value starts from
                        // "[]". Nothing checks for duplicates, so repeated failures add the same
                        // package again.
                        json_array = new JSONArray(settings.getString("pending", "[]"));
                        json_array.put(pkg);
                        editor.putString("pending", json_array.toString());
                        editor.commit();
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
