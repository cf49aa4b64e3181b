/*
 * Runs a task on the event thread behind a modal dialog that the user cannot close, and blocks the
 * caller until the task ends.
 */
package org.zenvavio.swing;

import java.awt.EventQueue;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;

import org.zenvavio.awt.Utils;

/**
 * Shows a modal dialog with the message while the task runs on the event thread, and returns
 * once the task is done.
 */
public class ModalProgressTask {
	public ModalProgressTask(Frame owner, final Runnable task, String message) {
		// This check is required so that the queued task runs inside the modal dialog's own event
		// loop.
		Utils.mustBeEventDispatchThread();
		final JDialog dialog = new JDialog(owner, true);
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		final JLabel label = new JLabel(message);
		label.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		dialog.getContentPane().add(label);
		dialog.pack();
		Utils.center(dialog, owner);
		// The modal dialog's event loop runs the task once the dialog is up, and closing the
		// dialog ends that loop.
		EventQueue.invokeLater(new Runnable() {
			public final void run() {
				try {
					task.run();
				}
				finally {
					// The dialog is disposed in finally, so a task that throws still ends the wait
					// in setVisible.
					dialog.dispose();
				}
			}
		});
		dialog.setVisible(true);
	}
}
