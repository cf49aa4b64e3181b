/*
 * Adds to Workspace the main frame, fixed at construction, which dialogs are given as their owner.
 */
package org.zenvavio.window;

import java.awt.Frame;

import org.zenvavio.workspace.Workspace;

/**
 * A workspace with a main window, the owner of every dialog.
 */
public class GUIWorkspace
		extends Workspace {
	private final Frame frame;
	public strictfp Frame getFrame() {
		return frame;
	}
	public GUIWorkspace(Frame frame) {
		this.frame = frame;
	}
}
