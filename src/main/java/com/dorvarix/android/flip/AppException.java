package com.dorvarix.android.flip;

/**
 * A failed call to the app's servers: an I/O error or a reply other than 200. HttpUtils throws it
 * and the DAOs catch it.
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;

	public AppException(String message) {
		super(message);
	}

	public AppException(String message, Throwable cause) {
		super(message, cause);
	}
}
