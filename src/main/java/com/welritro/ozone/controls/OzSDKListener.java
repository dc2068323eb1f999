/*
 * Holds the callback through which OzoneAuth reports a numeric event code together with a payload.
 */
package com.welritro.ozone.controls;

public class OzSDKListener {

	public interface OnDoActionListener {
		void onAction(int which, Object args);
	}
}
