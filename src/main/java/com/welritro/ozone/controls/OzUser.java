/*
 * Every field is a public static with a blank start value and no locking, so all threads read and
 * write the same copy. OzoneTestBase resets each public field by its type (String, boolean, int,
 * else long), so that reset handles fields of only those four types.
 */
package com.welritro.ozone.controls;

/**
 * The user and login state shared by the screens, the receivers and OzoneAuth.
 */
public class OzUser {
	public static String mobileno = "";
	public static String mobile_cc = "";
	public static String userMac = "";
	public static String userEmail = "";
	public static String uPassword = "";
	public static String OTP = "";
	public static String uGender = "";
	public static String yearOfBirth = "";
	public static String isRegersteredUser = "";
	public static String recoveryOne = "";
	public static String recoveryTwo = "";

	public static boolean isAuthenticating = false;
	public static boolean isAuthenticationCompleted = false;
	public static boolean userAuthorized = false;
	public static int iAuthStep = 0;
	public static int iAuthStepFailed = 0;
	public static long lastAccessed = 0;
}
