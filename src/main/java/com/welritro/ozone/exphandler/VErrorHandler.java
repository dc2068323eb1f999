/*
 * register records whatever default handler exists and puts a new instance in its place. For each
 * crash it writes a header line with the time, OzConsts.APP_VERSION and the thread name, then the
 * stack trace, to crash_log.txt under getFilesDir().
 */
package com.welritro.ozone.exphandler;

import android.content.Context;

import com.welritro.ozone.util.OzConsts;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Appends each uncaught exception to a file in the app's files directory, then hands it to the
 * handler that was there before.
 */
public class VErrorHandler implements Thread.UncaughtExceptionHandler {
	public static final String CRASH_FILE = "crash_log.txt";
	private final Thread.UncaughtExceptionHandler mPrevious;
	private final File mFile;

	private VErrorHandler(Thread.UncaughtExceptionHandler previous, File file) {
		mPrevious = previous;
		mFile = file;
	}

	public static void register(Context ctx) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Returning when the default is already this class keeps a second register call from
		// wrapping the handler in itself and logging each crash twice.
		if (current instanceof VErrorHandler)
			return;
		Thread.setDefaultUncaughtExceptionHandler(new VErrorHandler(current, new File(ctx.getFilesDir(), CRASH_FILE)));
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			PrintWriter writer = new PrintWriter(new FileWriter(mFile, true));
			writer.println(new Date() + " version " + OzConsts.APP_VERSION + " thread " + thread.getName());
			ex.printStackTrace(writer);
			writer.close();
		} catch (Exception e) {
			// A failed write is only printed, so the previous handler below still receives the
			// exception.
			e.printStackTrace();
		}
		if (mPrevious != null)
			mPrevious.uncaughtException(thread, ex);
	}
}
