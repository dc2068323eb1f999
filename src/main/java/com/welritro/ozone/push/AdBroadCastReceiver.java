/*
 * Receives a broadcast and only prints a fixed line to standard output, reading nothing from the
 * intent or the context.
 */
package com.welritro.ozone.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AdBroadCastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		System.out.println("rrrrrrrrrrrrrrrrr:::  Broad cast reciever called");
	}

}
