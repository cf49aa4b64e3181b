/*
 * Lets connections share one workspace, and holds a static DEBUG switch.
 */
package org.zenvavio.hubnet;

import org.zenvavio.window.GUIWorkspace;

/**
 * Gives a HubNet connection the workspace that it serves.
 */
public class HubNetManager {
	/**
	 * While on, connections print what they do.
	 */
	public static boolean DEBUG = false;
	/**
	 * Package-private so that HubNetNodeConnection's accessors read it directly.
	 */
	final GUIWorkspace workspace;
	public HubNetManager(GUIWorkspace workspace) {
		this.workspace = workspace;
	}
}
