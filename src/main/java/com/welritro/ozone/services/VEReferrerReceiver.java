package com.welritro.ozone.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.welritro.ozone.util.Utils;

import java.net.URLDecoder;
import java.util.List;

public class VEReferrerReceiver extends BroadcastReceiver 
{
	   /**
	    * Returns the URL-decoded referrer saved by onReceive, or null if none was saved.
	    */
	   public static String getReferrer(Context context) 
	   {
	      return Utils.GetPrefs(context, "referrer", null);
	   }
	   
	   @Override
	   public void onReceive(Context con, Intent intent) 
	   {
		   try
		   
		   {
		      // Only the Play install-referrer broadcast is handled; other actions are ignored.
		      if(intent != null && intent.getAction().equals("com.android.vending.INSTALL_REFERRER"))
		      {
		         String referrer = intent.getStringExtra("referrer");
		         if(referrer != null)
		         {
		            // The extra arrives URL-encoded, e.g. "a%3Db" is stored as "a=b".
		            referrer = URLDecoder.decode(referrer, "UTF-8");
		            Utils.SavePrefs(con,"referrer", referrer);
		            
		            // Forward the broadcast to the other receivers of this package.
		            intent.setComponent(null);
		            // With the component cleared, this query matches every receiver for the
		            // action, not just this one.
		            List<ResolveInfo> l = con.getPackageManager().queryBroadcastReceivers(intent, 0);
		         
		            for(ResolveInfo ri : l) 
		            {
		               ActivityInfo ai = ri.activityInfo;
		                  // Find anybody marked with enabled, exported, and with the same package name
		               if (ai.enabled && ai.exported && (ai.packageName.equals(con.getPackageName()))) 
		               {
		                  // Defer to the class name of the receiver.
		                  String name = ai.name;
		                    // But don't call ourselves again
		                  if (!ai.name.equals(getClass().getName())) 
		                  {
		                     try 
		                     {
		                        BroadcastReceiver b = (BroadcastReceiver) Class.forName(name).newInstance();
		                        // Each forwarded receiver sees the intent addressed to its own
		                        // class.
		                        intent.setClassName(con, name);
		                        b.onReceive(con, intent);
		                     } 
		                     catch(Throwable t)
		                     { 
		                    	 // A failing receiver is logged and skipped so the others still
		                    	 // run.
		                    	 t.printStackTrace();   
		                     } // end inner try
		                  } // end if compare ai.name
		               } // end if ai.enabled
		            } // end for loop
		         } // end if referrer not null
		      } // end if intent is not null
		   }catch(Exception ex) { }
	   } // end onReceive
}
