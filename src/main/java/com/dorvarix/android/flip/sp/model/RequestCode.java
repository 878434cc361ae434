/*
 * Gives the login request code, 101, a single shared name.
 */
package com.dorvarix.android.flip.sp.model;

public class RequestCode {
	public static final int LOGIN_REQUEST = 101;
}
