// The start: runs the app as a phone would, with Robolectric as the phone and the portal server stand-in as the
// hotspot. It launches ActSplash, starts each activity the app asks for, prints each screen and writes a PNG of
// each under target/. A new user sees the splash, then the mobile-number screen; this run then enters a number and
// reaches the home screen's check. Not part of the normal test run: mvn -q test -Dtest=RunApp
package com.welritro.ozone.host;

import android.app.Activity;
import android.widget.EditText;

import com.ozonewifi.app.R;
import com.welritro.ozone.ui.ActSplash;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
	private int iScreen = 0;

	@Test
	public void run() throws Exception {
		Phone phone = new Phone();
		try {
			show(Robolectric.buildActivity(ActSplash.class).setup().get());
			Activity registration = phone.startNextActivity(10);
			show(registration);

			System.out.println(">> types 9876543210 and taps SUBMIT");
			((EditText) registration.findViewById(R.id.reg_mobile_no)).setText("9876543210");
			registration.findViewById(R.id.submit_register).performClick();
			Activity main = phone.startNextActivity(10);
			phone.waitFor(() -> main.findViewById(R.id.registration_submit_otp) != null, 15);
			show(main);
		}
		finally {
			phone.server.stop();
		}
	}

	private void show(Activity activity) throws Exception {
		System.out.println(Phone.screen(activity));
		File png = new File("target/screen-" + (++iScreen) + ".png");
		Phone.screenshot(activity, png);
		System.out.println("(screenshot: " + png + ")\n");
	}
}
