/*
 * Gathers static helpers for checking the event thread, calling onto it and waiting, and placing
 * windows.
 */
package org.zenvavio.awt;

import java.awt.EventQueue;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;

public final class Utils {
	public static strictfp void mustBeEventDispatchThread() {
		if (!EventQueue.isDispatchThread())
			throw new IllegalStateException("must be called on the event thread");
	}
	/**
	 * Runs r on the event thread and waits for it. An exception that r throws is thrown again
	 * here, wrapped in an IllegalStateException where it is checked.
	 */
	public static strictfp void invokeAndWait(Runnable r)
			throws InterruptedException {
		try {
			EventQueue.invokeAndWait(r);
		}
		catch (InvocationTargetException ex) {
			// An unchecked exception from r is thrown again unwrapped; any other cause, an Error
			// included, ends up wrapped in an IllegalStateException.
			if (ex.getCause() instanceof RuntimeException)
				throw (RuntimeException) ex.getCause();
			throw new IllegalStateException(ex.getCause());
		}
	}
	public static strictfp void center(Window window, Window owner) {
		// With a null owner the window is centred on the screen.
		window.setLocationRelativeTo(owner);
	}
	private Utils() {
	}
}
