/*
 * Finishes itself right after creation, so it shows no screen of its own.
 */
package com.welritro.ozone.ui;

import android.app.Activity;
import android.os.Bundle;

public class BringToFront extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		finish();
	}
}
