/*
 * Builds, and creates on disk, a folder path MISC/<type>, placed under external storage when it is
 * mounted and under the app's internal cache directory otherwise. It also builds a view intent for
 * a downloaded file, choosing the MIME type from a content-type label. getSavePath is getCachePath
 * for the downloads folder, and returned paths end in "/".
 */
package com.welritro.ozone.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class FCache 
{
    public static String DIR_DOWNLOADS = "downloads";

    private static String DIR_ROOT = "MISC";

    public static final String getSavePath(Context oCtx)
    {
        return getCachePath(oCtx, DIR_DOWNLOADS);
    }

    /**
     * A plain file in the way of the folder is deleted and replaced by a directory. The path comes
     * back with a trailing slash, and "" is returned only when an exception is thrown.
     */
    private static final String createFolder(File FTemp)
    {
        String sPath = "";

        try
        {
            if (FTemp.exists())
            {
                if (!FTemp.isDirectory())
                    FTemp.delete();
                else
                    return FTemp.getAbsolutePath()+"/";
            }

            FTemp.mkdirs();
            sPath = FTemp.getAbsolutePath()+"/";
        }
        catch (Exception e)	{}

        return sPath;
    }
    public static String getCachePath(Context oCont, String sType)
    {
        String sCache = "";
        try
        {
            File FTemp;
            // With external storage mounted, a type of "downloads" gives <external
            // root>/MISC/downloads/.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                FTemp = new File(Environment.getExternalStorageDirectory(),
                        DIR_ROOT+"/"+sType);
            else
                FTemp = new File(oCont.getCacheDir().getAbsolutePath(),
                        DIR_ROOT+"/"+sType);

            sCache = createFolder(FTemp);
        } catch (Exception e) {
        }

        return sCache;
    }

    public static Intent getDownloadActionIntent(String sFile, String sCType)
    {
        Intent intent = new Intent();
        String sMedia = "";

        if (sCType.equalsIgnoreCase("Music"))
        {
            intent.setAction(android.content.Intent.ACTION_VIEW);
            sMedia = "audio/*";
        } else if (sCType.equalsIgnoreCase("Video"))
        {
            intent.setAction(android.content.Intent.ACTION_VIEW);
            sMedia = "video/*";
        } else if (sCType.equalsIgnoreCase("Wallpaper"))
        {
            intent.setAction(android.content.Intent.ACTION_VIEW);
            sMedia = "image/*";
        } else if (sCType.equalsIgnoreCase("Animation"))
        {
            intent.setAction(android.content.Intent.ACTION_VIEW);
            sMedia = "image/*";
        } else if (sCType.equalsIgnoreCase("App"))
        {
            intent.setAction(android.content.Intent.ACTION_VIEW);
            sMedia = "application/vnd.android.package-archive";
        } else if (sCType.equalsIgnoreCase("Game"))
        {
            intent.setAction(android.content.Intent.ACTION_VIEW);
            sMedia = "application/vnd.android.package-archive";
        }

        File file = new File(sFile);

        intent.setDataAndType(Uri.fromFile(file), sMedia);

        return intent;
    }
}
