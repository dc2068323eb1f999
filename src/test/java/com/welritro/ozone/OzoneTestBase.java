/*
 * Robolectric base class for the app's tests. Before each test it cancels the "timer" and
 * "timerBill" timers of any earlier OzoneAuth, resets OzUser and other statics through reflection,
 * and builds a new Phone; after each test it stops that Phone's server. The helpers start
 * activities, set, read and click views by id, drain the queue of started services, and wait
 * through phone.waitFor for a screen or an alert.
 */
package com.welritro.ozone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.ozonewifi.app.R;
import com.welritro.ozone.controls.AdmofiHelper;
import com.welritro.ozone.controls.OzUser;
import com.welritro.ozone.controls.OzoneAuth;
import com.welritro.ozone.host.Phone;
import com.welritro.ozone.services.WifiConnectReceiver;
import com.welritro.ozone.ui.MainActivity;
import com.welritro.ozone.util.GCMHelper;
import com.welritro.ozone.util.OzConsts;
import com.welritro.ozone.util.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the phone and the portal server stand-in for each test, and clears what the app keeps in statics. */
@RunWith(RobolectricTestRunner.class)
public abstract class OzoneTestBase {
	protected Phone phone;

	@Before
	public void startPhone() throws Exception {
		OzoneAuth previous = OzoneAuth.getUtilobj();
		if (previous != null) {
			// Without this, tasks left on an earlier test's timers could still run during this
			// one.
			for (String sTimer : new String[] {"timer", "timerBill"}) {
				Timer timer = (Timer) field(OzoneAuth.class, sTimer).get(previous);
				if (timer != null)
					timer.cancel();
			}
		}
		for (Field f : OzUser.class.getFields())
			f.set(null, f.getType() == String.class ? "" : f.getType() == boolean.class ? (Object) false : f.getType() == int.class ? (Object) 0 : (Object) 0L);
		// Clears these statics so that no instance or value from an earlier test carries over.
		field(OzoneAuth.class, "utils").set(null, null);
		field(OzoneAuth.class, "mURL_Init").set(null, "");
		field(GCMHelper.class, "mInstance").set(null, null);
		field(AdmofiHelper.class, "mInstance").set(null, null);
		OzoneAuth.isOTP = false;
		OzoneAuth.mURL_REG = "";
		OzoneAuth.mURL_PASSWORD_RETRIVAL = "";
		OzConsts.api_Error = "";
		WifiConnectReceiver.bOzAppIsRunning = false;
		phone = new Phone();
	}

	@After
	public void stopServer() {
		phone.server.stop();
	}

	/**
	 * Finds the field declared on that exact class, private ones included, and makes it
	 * accessible; fields inherited from a superclass are not found.
	 */
	protected static Field field(Class<?> cls, String name) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		// setup() takes the activity through create, start and resume and makes it visible.
		return Robolectric.buildActivity(cls).setup().get();
	}

	/** Saves a mobile number as registration does and opens the home screen, waiting for its check. */
	protected MainActivity startMain(Class<? extends Fragment> expected) {
		Utils.SavePrefs(phone.app, OzConsts.msisdn, "9876543210");
		OzUser.mobileno = "9876543210";
		MainActivity main = start(MainActivity.class);
		waitForScreen(main, expected);
		return main;
	}

	/** The class names of the services the app started since the last call. */
	protected List<String> startedServices() {
		List<String> names = new ArrayList<String>();
		Intent intent;
		// Each call removes the started-service intents from the queue, so a second call returns
		// only the services started in between.
		while ((intent = shadowOf(phone.app).getNextStartedService()) != null)
			names.add(intent.getComponent().getClassName());
		return names;
	}

	protected static Fragment screen(MainActivity main) {
		// The current screen is the fragment in R.id.content_frame, or null when that frame holds
		// none.
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	protected void waitForScreen(MainActivity main, Class<? extends Fragment> expected) {
		// Fails with "expected " and the fragment's simple name unless that fragment becomes the
		// screen before phone.waitFor gives up at its limit of 40.
		assertTrue("expected " + expected.getSimpleName(), phone.waitFor(() -> expected.isInstance(screen(main)), 40));
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The message of the alert showing now, or null. */
	protected static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// An alert that was shown and then dismissed yields null, because only a showing dialog
		// counts.
		return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
	}

	protected boolean waitForAlert(String message) {
		// Waits for an exact match of the whole message; a partial match keeps waiting.
		return phone.waitFor(() -> message.equals(alert()), 40);
	}
}
