/*
 * Shows a modal choice among labelled buttons from any thread, moving to the event thread when
 * needed.
 */
package org.zenvavio.swing;

import java.awt.EventQueue;
import java.awt.Frame;

import javax.swing.JOptionPane;

import org.zenvavio.awt.Utils;
import org.zenvavio.util.Exceptions;

public final class OptionDialog {
	/**
	 * Shows a modal dialog with the message and one button for each option, on the event thread
	 * from whatever thread it is called. Returns the index of the button pressed, or -1 when the
	 * dialog was closed without one.
	 */
	public static strictfp int show(final Frame owner, final String title, final String message,
			final String[] options) {
		if (!EventQueue.isDispatchThread()) {
			// A one-element array carries the answer out of the anonymous Runnable, and it stays
			// -1 if the wait is interrupted.
			final int[] choice =
					{-1};
			try {
				Utils.invokeAndWait(new Runnable() {
					public final void run() {
						choice[0] = show(owner, title, message, options);
					}
				});
			}
			catch (InterruptedException ex) {
				Exceptions.ignore(ex);
			}
			return choice[0];
		}
		// The first option is the default; JOptionPane returns CLOSED_OPTION, which is -1, when
		// the dialog is closed without a choice.
		return JOptionPane.showOptionDialog(owner, message, title, JOptionPane.DEFAULT_OPTION,
				JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
	}
	private OptionDialog() {
	}
}
