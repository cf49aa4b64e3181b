/*
 * Holds static handlers for errors: ignore drops the error, and handle writes it to standard
 * error.
 */
package org.zenvavio.util;

public final class Exceptions {
	/**
	 * For errors that are expected and need no action.
	 */
	public static strictfp void ignore(Throwable t) {
	}
	/**
	 * Reports the error to the user.
	 */
	public static strictfp void handle(Throwable t) {
		System.err.println("Error: " + t.getMessage());
		t.printStackTrace();
	}
	private Exceptions() {
	}
}
